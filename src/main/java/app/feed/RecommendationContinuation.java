package app.feed;

public final class RecommendationContinuation extends Y1.c_2 {
    public s2.a pendingData;
    public S1.b_2 request;
    public int pageIndex;
    public int pageSize;
    public Object result;
    public int state;
    public final Analytics service;

    public RecommendationContinuation(Analytics service, W1.e_2 completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object o(Object result) {
        this.result = result;
        // The resumed result is stored and the sign bit of state is set before this object is
        // handed back to flushOutbox.
        state |= 0x80000000;
        return service.flushOutbox(this);
    }
}
