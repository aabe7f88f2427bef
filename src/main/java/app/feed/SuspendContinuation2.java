package app.feed;

import java.io.UnsupportedEncodingException;

/**
 * Holds the suspended state of an ApiClient.searchDramas call between resumptions.
 */
public final class SuspendContinuation2 extends Y1.c_2 {
    public String key;
    public long offset;
    public Object input;
    public int flags;
    public final ApiClient owner;
    public Object firstArg;
    public Object secondArg;

    public SuspendContinuation2(ApiClient apiClient, W1.e_2 continuation) {
        super(continuation);
        this.owner = apiClient;
    }

    @Override
    public final Object o(Object result) throws UnsupportedEncodingException {
        this.input = result;
        // The high bit of flags is set before re-entry, so searchDramas can tell a resumed call
        // from a fresh one.
        this.flags |= Integer.MIN_VALUE;
        return this.owner.searchDramas(null, 0, null, this);
    }
}
