package app.feed;

import java.io.InterruptedIOException;

import kotlin.jvm.functions.Function0;

/**
 * Holds loader threads back until their read budget is positive. MobilePlaybackManager.stop()
 * wakes every waiter through lock, so each one checks its budget again at once.
 */
public final class ReadGate {
    public final Object lock = new Object();

    // Budgets also change without a wake-up (new allowances, playback starting), so a waiter checks
    // again at least this often.
    private static final long RECHECK_MS = 100L;

    public final long await(Function0<Long> budget) throws InterruptedIOException {
        synchronized (lock) {
            while (true) {
                long allowed = budget.invoke();
                if (allowed > 0) {
                    return allowed;
                }
                try {
                    lock.wait(RECHECK_MS);
                } catch (InterruptedException e) {
                    // The loader interrupts the thread when it cancels a load.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("read cancelled while waiting for budget");
                }
            }
        }
    }
}
