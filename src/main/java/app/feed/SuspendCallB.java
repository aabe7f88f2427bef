package app.feed;

import W1.Continuation;
import Y1.ContinuationImpl;

public final class SuspendCallB extends ContinuationImpl {
    public ApiClient client;
    public String text;
    public PendingRequest pending;
    public Object result;
    public final ApiClient receiver;
    public int stateBits;

    @Override // Y1.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to mark this frame as resumed, then re-enters loadDeduplicated with
        // it, passing null as the first argument.
        this.stateBits |= Integer.MIN_VALUE;
        return this.receiver.loadDeduplicated(null, this);
    }

    public SuspendCallB(ApiClient apiClient, Continuation continuation) {
        super(continuation);
        this.receiver = apiClient;
    }
}
