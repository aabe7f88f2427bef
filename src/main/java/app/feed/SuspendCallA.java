package app.feed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendCallA extends ContinuationImpl {
    public ContentRepository client;
    public String text;
    public Object result;
    public final ContentRepository receiver;
    public int stateBits;

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to mark this frame as resumed, then re-enters fetchWithRetry with it,
        // passing null as the first argument.
        this.stateBits |= Integer.MIN_VALUE;
        return this.receiver.fetchWithRetry(null, this);
    }

    public SuspendCallA(ContentRepository apiClient, Continuation continuation) {
        super(continuation);
        this.receiver = apiClient;
    }
}
