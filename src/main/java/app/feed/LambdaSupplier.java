/*
 * Supplies zero-argument functions with a constant result as shared singletons. ZERO serves as
 * ProgressSeekBar's default onUpperTap, where it acts as a no-op.
 */
package app.feed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Sixteen shared instances keyed by index. invoke() returns Boolean.TRUE only for index 5, and
 * Unit.INSTANCE for every other index.
 */
public final class LambdaSupplier extends Lambda implements Function0 {
    public static final LambdaSupplier ZERO = new LambdaSupplier(0);
    public static final LambdaSupplier ONE = new LambdaSupplier(1);
    public static final LambdaSupplier TWO = new LambdaSupplier(2);
    public static final LambdaSupplier THREE = new LambdaSupplier(3);
    public static final LambdaSupplier FOUR = new LambdaSupplier(4);
    public static final LambdaSupplier FIVE = new LambdaSupplier(5);
    public static final LambdaSupplier SIX = new LambdaSupplier(6);
    public static final LambdaSupplier SEVEN = new LambdaSupplier(7);
    public static final LambdaSupplier EIGHT = new LambdaSupplier(8);
    public static final LambdaSupplier NINE = new LambdaSupplier(9);
    public static final LambdaSupplier TEN = new LambdaSupplier(10);
    public static final LambdaSupplier ELEVEN = new LambdaSupplier(11);
    public static final LambdaSupplier TWELVE = new LambdaSupplier(12);
    public static final LambdaSupplier THIRTEEN = new LambdaSupplier(13);
    public static final LambdaSupplier FOURTEEN = new LambdaSupplier(14);
    public static final LambdaSupplier FIFTEEN = new LambdaSupplier(15);
    /**
     * Chooses what invoke returns. The constructor is public, so indices outside 0 to 15 also fall
     * to the default Unit result.
     */
    public final int index;

    public LambdaSupplier(int index) {
        // Arity 0 matches Function0.
        super(0);
        this.index = index;
    }

    @Override
    public final Object invoke() {
        switch (this.index) {
            case 5:
                return Boolean.TRUE;
            default:
                return Unit.INSTANCE;
        }
    }
}
