/*
 * Links the seek bar to the owning StoryPlayerView while the user drags it. Touch start sets the
 * owner's isSeeking flag and shows the thumb and time label; progress changes from the user
 * rewrite the label; touch end turns the bar position into milliseconds, passes it to onSeek, then
 * clears the flag and hides the thumb and label. Progress is read as thousandths of the duration.
 */
package app.feed;

import android.view.View;
import android.widget.SeekBar;

import kotlin.jvm.internal.Intrinsics;

/**
 * Listener for the player's seek bar.
 *
 * Shows the position label while dragging and seeks when the drag ends.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final StoryPlayerView owner;

    public SeekBarListener(
            StoryPlayerView owner
    ) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(
                bar,
                "bar"
        );
        // Progress set from code leaves the label alone.
        if (fromUser) {
            StoryPlayerView owner = this.owner;
            // For durationMs 90000 and progress 250, the label shows formatTime(22500), then " /
            // ", then formatTime(90000).
            owner.toastLabel.setText(
                    owner.formatTime(
                            owner.durationMs * progress / 1000
                    ) + " / " +
                            owner.formatTime(
                                    owner.durationMs
                            )
            );
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        Intrinsics.checkNotNullParameter(
                bar,
                "bar"
        );
        StoryPlayerView owner = this.owner;
        owner.isSeeking = true;
        bar.getThumb().setAlpha(255);
        owner.toastLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        Intrinsics.checkNotNullParameter(
                bar,
                "bar"
        );
        StoryPlayerView owner = this.owner;
        // The seek is requested while isSeeking is still true; the flag is cleared only
        // afterwards.
        owner.getOnSeek().invoke(owner.durationMs * bar.getProgress() / 1000);
        owner.isSeeking = false;
        bar.getThumb().setAlpha(0);
        owner.toastLabel.setVisibility(View.GONE);
    }

}
