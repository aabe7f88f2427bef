package app.feed;

public final class CacheDataSink implements a0.h_2 {
    public final b0.e_2 sink;

    public CacheDataSink(MobilePlaybackManager mobilePlaybackManager) {
        this.sink = new b0.e_2(mobilePlaybackManager.cache, 65536L, 20480);
    }

    @Override
    public final void a(a0.n_2 spec) {
        a0.m_2 specBuilder = spec.a();
        // The spec is rebuilt with bit 4 added to its i field; all other fields keep their values
        // from spec.
        specBuilder.i = spec.i | 4;
        this.sink.a(specBuilder.a());
    }

    @Override
    public final void b(byte[] buffer, int offset, int length) {
        // A null buffer is rejected with the parameter name before anything reaches the sink.
        T1.w_2.m(buffer, "buffer");
        this.sink.b(buffer, offset, length);
    }

    @Override
    public final void close() {
        this.sink.close();
    }
}
