/*
 * Holds a paused flushEvents call: the api and an event list, plus the resume value and a progress
 * label.
 */
package app.feed;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of MobileApi.flushEvents. */
public final class FlushEventsContinuation extends ContinuationImpl {
    public MobileApi savedApi;
    public ArrayList savedCollection;
    public Object result;
    public int label;
    public final MobileApi api;

    public FlushEventsContinuation(MobileApi mobileApi, Continuation continuation) {
        super(continuation);
        this.api = mobileApi;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit of label, leaving the lower bits intact.
        this.label |= Integer.MIN_VALUE;
        // Re-enters flushEvents with this object as its sole argument.
        return this.api.flushEvents(this);
    }
}
