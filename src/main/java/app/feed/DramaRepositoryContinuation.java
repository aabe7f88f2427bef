/*
 * Holds a paused getDrama call: a repository, a key, a Gson instance, an id and a flag, plus the
 * resume value and a progress label.
 */
package app.feed;

import com.google.gson.Gson;

import java.io.Serializable;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Suspension state of ContentRepository.getDrama. */
public final class DramaRepositoryContinuation extends ContinuationImpl {
    public ContentRepository savedRepository;
    public Serializable savedKey;
    public Gson savedInstance;
    public int savedId;
    public boolean savedFlag;
    public Object result;
    public int label;
    public final ContentRepository repository;

    public DramaRepositoryContinuation(ContentRepository contentRepository, Continuation continuation) {
        super(continuation);
        this.repository = contentRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit of label, so the lower bits keep their value.
        this.label |= Integer.MIN_VALUE;
        // Re-enters getDrama with this object as its continuation; the other arguments are fixed
        // (0, null, false), not those of the first call.
        return this.repository.getDrama(0, null, false, this);
    }
}
