/*
 * Holds a paused fetchFeed call: the api, a text value and a Gson instance, plus the resume value
 * and a progress label.
 */
package app.feed;

import com.google.gson.Gson;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of MobileApi.fetchFeed. */
public final class FetchFeedContinuation extends ContinuationImpl {
    public MobileApi savedApi;
    public String savedText;
    public Gson savedInstance;
    public Object result;
    public int label;
    public final MobileApi api;

    public FetchFeedContinuation(MobileApi mobileApi, Continuation continuation) {
        super(continuation);
        this.api = mobileApi;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit of label, leaving the lower bits intact.
        this.label |= Integer.MIN_VALUE;
        // Re-enters fetchFeed with this object as its continuation and null for both other
        // arguments.
        return this.api.fetchFeed(null, null, this);
    }
}
