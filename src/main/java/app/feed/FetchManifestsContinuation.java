/*
 * Holds a paused fetchManifests call: a Gson instance, the resume value and a progress label.
 */
package app.feed;

import com.google.gson.Gson;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of MobileApi.fetchManifests. */
public final class FetchManifestsContinuation extends ContinuationImpl {
    public Gson savedInstance;
    public Object result;
    public int label;
    public final MobileApi api;

    public FetchManifestsContinuation(MobileApi mobileApi, Continuation continuation) {
        super(continuation);
        this.api = mobileApi;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit of label, leaving the lower bits intact.
        this.label |= Integer.MIN_VALUE;
        // Re-enters fetchManifests with this object as its continuation and null for the other
        // argument.
        return this.api.fetchManifests(null, this);
    }
}
