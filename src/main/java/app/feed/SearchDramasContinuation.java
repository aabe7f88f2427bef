package app.feed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds the suspended state of a ContentRepository.searchDramas call between resumptions.
 */
public final class SearchDramasContinuation extends ContinuationImpl {
    public String key;
    public long offset;
    public Object result;
    public int label;
    public final ContentRepository owner;
    public Object firstArg;
    public Object secondArg;

    public SearchDramasContinuation(ContentRepository repository, Continuation continuation) {
        super(continuation);
        this.owner = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The high bit of label is set before re-entry, so searchDramas can tell a resumed call
        // from a fresh one.
        this.label |= Integer.MIN_VALUE;
        return this.owner.searchDramas(null, 0, null, this);
    }
}
