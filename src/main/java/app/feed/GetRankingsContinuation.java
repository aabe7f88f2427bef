/*
 * Holds the state of a getRankings call across suspensions: label marks where to resume and the
 * other fields keep its values.
 */
package app.feed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetRankingsContinuation extends ContinuationImpl {
    public Object firstArg;
    public int label;
    public String key;
    public Object result;
    public long offset;
    public final ContentRepository owner;
    public Object secondArg;

    public GetRankingsContinuation(ContentRepository contentRepository, Continuation continuation) {
        super(continuation);
        this.owner = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Stores the result and sets label's sign bit before re-entering getRankings with this
        // object, passing null for the first argument.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getRankings(null, this);
    }
}
