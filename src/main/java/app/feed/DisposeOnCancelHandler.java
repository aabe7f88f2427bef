package app.feed;

public final class DisposeOnCancelHandler extends e2.i_2 implements d2.l_2 {
    public final int index;
    public final t2.d_2 call;

    public DisposeOnCancelHandler(x2.j_2 call, int index) {
        super(1);
        this.index = index;
        this.call = call;
    }

    @Override
    public final Object f(Object obj) {
        // Every index takes the same path, calling d() on call.
        switch (index) {
            case 0:
                ((x2.j_2) call).d();
                break;
            default:
                ((x2.j_2) call).d();
                break;
        }
        return S1.g_2.a;
    }
}
