/*
 * A one-argument Kotlin function that cancels its OkHttp Call when invoked. It ignores the cause
 * it is passed and returns Unit.
 */
package app.feed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import okhttp3.Call;

public final class DisposeOnCancelHandler extends Lambda implements Function1 {
    public final int index;
    public final Call call;

    public DisposeOnCancelHandler(Call call, int index) {
        // The 1 passed up is the function's arity, matching the single cause parameter of
        // Function1.
        super(1);
        this.index = index;
        this.call = call;
    }

    @Override
    public final Object invoke(Object cause) {
        // Every index takes the same path, calling cancel() on call.
        switch (index) {
            case 0:
                call.cancel();
                break;
            default:
                call.cancel();
                break;
        }
        return Unit.INSTANCE;
    }
}
