package app.tasks;

import app.feed.PlaybackTracker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Posted to the main thread when the first frame of a play is about to be rendered. It reports
 * that frame only if the tracker still follows the same play; a play started since then is left to
 * its own report.
 */
public final class FrameReporter implements Runnable {
    public final PlaybackTracker owner;
    public final String playId;

    public FrameReporter(PlaybackTracker owner, String playId) {
        this.owner = owner;
        this.playId = playId;
    }

    @Override
    public final void run() {
        if (Intrinsics.areEqual(this.owner.trace.playId, this.playId)) {
            // The same report as the player's first-frame callback; whichever comes first logs it.
            this.owner.onRenderedFirstFrame();
        }
    }
}
