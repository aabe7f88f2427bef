package app.feed;

/**
 * Holds the state of a suspended getRankings call between resumes.
 */
public final class SuspendContinuation extends Y1.c_2 {
    public java.lang.Object firstArg;
    public int labelBits;
    public String key;
    public java.lang.Object result;
    public long offset;
    public final ContentRepository owner;
    public java.lang.Object secondArg;

    public SuspendContinuation(ContentRepository contentRepository, W1.e_2 continuation) {
        super(continuation);
        this.owner = contentRepository;
    }

    @Override
    public final java.lang.Object o(java.lang.Object obj) {
        this.result = obj;
        // The sign bit is set before re-entering getRankings, which reads it as a resume and then
        // continues with this object and result.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.getRankings(null, this);
    }
}
