/*
 * Holds a paused getCategories call: two objects, a text value and a long time value, plus the
 * resume value and a progress label.
 */
package app.feed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of ContentRepository.getCategories. */
public final class HotCategoriesContinuation extends ContinuationImpl {
    public Object savedObject;
    public Object savedValue;
    public String savedText;
    public long savedTime;
    public Object result;
    public int label;
    public final ContentRepository repository;

    public HotCategoriesContinuation(ContentRepository contentRepository, Continuation continuation) {
        super(continuation);
        this.repository = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit of label, leaving the lower bits intact.
        this.label |= Integer.MIN_VALUE;
        // Re-enters getCategories with this object as its continuation and null for the other
        // argument.
        return this.repository.getCategories(null, this);
    }
}
