package app.feed;

public final class NoOpBooleanPairFunction extends e2.i_2 implements d2.p_2 {

    public static final NoOpBooleanPairFunction INSTANCE
            = new NoOpBooleanPairFunction(2);

    public NoOpBooleanPairFunction(int arity) {
        super(arity);
    }

    /**
     * Both arguments are unboxed as Boolean. A null throws NullPointerException and any other type
     * throws ClassCastException. Otherwise the result is always S1.g_2.a.
     */
    @Override
    public Object h(
            Object p1,
            Object p2
    ) {
        ((Boolean) p1).booleanValue();
        ((Boolean) p2).booleanValue();
        return S1.g_2.a;
    }

}
