/*
 * Holds a paused resolveSource call: the api and a request, plus the resume value and a progress
 * label.
 */
package app.feed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import okhttp3.Request;

/** Suspension state of MobileApi.resolveSource. */
public final class ResolveSourceContinuation extends ContinuationImpl {
    public MobileApi savedApi;
    public Request savedRequest;
    public Object result;
    public int label;
    public final MobileApi api;

    public ResolveSourceContinuation(MobileApi mobileApi, Continuation continuation) {
        super(continuation);
        this.api = mobileApi;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit of label, leaving the lower bits intact.
        this.label |= Integer.MIN_VALUE;
        // Re-enters resolveSource with this object as its continuation and null for both other
        // arguments.
        return this.api.resolveSource(null, null, this);
    }
}
