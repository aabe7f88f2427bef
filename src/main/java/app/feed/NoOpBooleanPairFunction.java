package app.feed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class NoOpBooleanPairFunction extends Lambda implements Function2 {

    public static final NoOpBooleanPairFunction INSTANCE
            = new NoOpBooleanPairFunction(2);

    public NoOpBooleanPairFunction(int arity) {
        super(arity);
    }

    /**
     * Both arguments are unboxed as Boolean. A null throws NullPointerException and any other type
     * throws ClassCastException. Otherwise the result is always Unit.INSTANCE.
     */
    @Override
    public Object invoke(
            Object p1,
            Object p2
    ) {
        ((Boolean) p1).booleanValue();
        ((Boolean) p2).booleanValue();
        return Unit.INSTANCE;
    }

}
