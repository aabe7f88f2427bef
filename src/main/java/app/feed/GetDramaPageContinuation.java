/*
 * Holds the suspended state of ContentRepository.getDramaPage: a step label, the result delivered
 * on resumption, and saved values. On resumption it stores the result, sets the top bit of label
 * and calls getDramaPage again, passing itself.
 */
package app.feed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class GetDramaPageContinuation extends ContinuationImpl {

    public int label;
    public final ContentRepository owner;
    public Object result;
    public Object savedFirst;
    public Object savedSecond;
    public long savedLong;
    public String savedKey;

    public GetDramaPageContinuation(ContentRepository contentRepository, Continuation continuation) {
        super(continuation);
        this.owner = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getDramaPage(0, null, null, this);
    }
}
