/*
 * A two-argument suspend block that takes an ApiEnvelope and does nothing with it. invoke builds a
 * fresh instance, runs its body at once and returns Unit. The body only rethrows a failed incoming
 * result.
 */
package app.feed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import tv.dalneno.data.ApiEnvelope;

public final class ApiEnvelopeHandler extends SuspendLambda implements Function2<Object, Object, Object> {

    public ApiEnvelopeHandler(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ApiEnvelopeHandler(continuation);
    }

    @Override
    public final Object invoke(Object envelope, Object continuation) {
        ((ApiEnvelopeHandler) create((ApiEnvelope) envelope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return Unit.INSTANCE;
    }
}
