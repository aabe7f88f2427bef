/*
 * Deferred task run against the owning StoryPlayerView; the kind given at construction picks
 * between revealing the loading spinner and reapplying the stored insets.
 */
package app.feed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runnable posted by the player: kind 0 shows the loading spinner while still
 * loading, any other kind applies the safe insets.
 */
public final class DelayedRunnable implements Runnable {

    public final int kind;

    public final StoryPlayerView owner;

    public DelayedRunnable(
            StoryPlayerView owner,
            int kind
    ) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        StoryPlayerView owner = this.owner;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // The conditions are checked when the task runs, not when it is posted, so the
                // spinner stays hidden if loading has ended, the view has been detached or the
                // message view is already showing by then.
                if (owner.isLoading
                    && owner.isAttachedToWindow()
                        && owner.message.getVisibility() != View.VISIBLE) {
                    owner.loadingSpinner.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                owner.setSafeInsets(owner.topInset, owner.bottomInset, owner.rightInset);
                return;
            }
        }
    }

}
