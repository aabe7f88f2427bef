package app.feed;

import kotlin.Pair;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class FlushOutboxContinuation extends ContinuationImpl {
    public Mutex mutex;
    public Pair event;
    public int pageIndex;
    public int pageSize;
    public Object result;
    public int label;
    public final Analytics service;

    public FlushOutboxContinuation(Analytics service, Continuation completion) {
        super(completion);
        this.service = service;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The resumed result is stored and the sign bit of label is set before this object is
        // handed back to flushOutbox.
        label |= Integer.MIN_VALUE;
        return service.flushOutbox(this);
    }
}
