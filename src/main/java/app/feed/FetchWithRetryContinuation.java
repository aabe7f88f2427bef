/*
 * Holds the suspended state of ContentRepository.fetchWithRetry: two saved fields, the value it
 * resumes with and the label. On resume, invokeSuspend stores that value, sets the label's sign
 * bit and calls fetchWithRetry again with this same frame.
 */
package app.feed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchWithRetryContinuation extends ContinuationImpl {
    public ContentRepository client;
    public String text;
    public Object result;
    public final ContentRepository receiver;
    public int label;

    @Override // kotlin.coroutines.jvm.internal.ContinuationImpl
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.receiver.fetchWithRetry(null, this);
    }

    public FetchWithRetryContinuation(ContentRepository repository, Continuation continuation) {
        super(continuation);
        this.receiver = repository;
    }
}
