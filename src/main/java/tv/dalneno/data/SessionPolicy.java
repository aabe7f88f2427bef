/*
 * Decides from two millisecond timestamps whether a session must be renewed.
 */
package tv.dalneno.data;

public final class SessionPolicy {
    public static final long TIMEOUT_MS = 1800000L;
    public static final SessionPolicy INSTANCE = new SessionPolicy();

    private SessionPolicy() {
    }

    public final boolean renew(long prevTs, long nowTs) {
        // A non-positive or later previous timestamp forces renewal; otherwise a gap of 1800000 ms
        // or more does.
        if (prevTs <= 0 || nowTs < prevTs) {
            return true;
        }
        return nowTs - prevTs >= TIMEOUT_MS;
    }
}
