/*
 * Kotlin lambda that applies a chosen playback speed to the activity: it stores the speed in
 * playbackSpeed, pushes it to the player if one exists while keeping the current pitch, and
 * dismisses sheetDialog if one is set. kind picks the variant: kind 0 stops there, and any other
 * kind also refreshes storyView with the player and the new speed.
 */
package app.feed;

import android.app.Dialog;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import tv.dalneno.mobile.MainActivity;

public final class SpeedSelectionAction extends Lambda implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final float speed;

    public SpeedSelectionAction(MainActivity mainActivity, float speed, int kind) {
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
        this.speed = speed;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        // Both branches call applySpeed, which switches on kind itself; Unit is returned because
        // Function0 must return a value.
        switch (this.kind) {
            case 0:
                applySpeed();
                return unit;
            default:
                applySpeed();
                return unit;
        }
    }

    public final void applySpeed() {
        float speed = this.speed;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                // Written even when player is null, so the activity keeps the chosen speed without
                // a player.
                mainActivity.playbackSpeed = speed;
                ExoPlayer player = mainActivity.player;
                if (player != null) {
                    // PlaybackParameters takes speed and pitch; reusing the player's current pitch
                    // changes only the speed.
                    player.setPlaybackParameters(new PlaybackParameters(speed, player.getPlaybackParameters().pitch));
                }
                Dialog dialog = mainActivity.sheetDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    return;
                }
                return;
            default:
                mainActivity.playbackSpeed = speed;
                ExoPlayer player2 = mainActivity.player;
                if (player2 != null) {
                    player2.setPlaybackParameters(new PlaybackParameters(speed, player2.getPlaybackParameters().pitch));
                }
                StoryPlayerView storyPlayerView = mainActivity.storyView;
                if (storyPlayerView != null) {
                    storyPlayerView.updatePlayback(mainActivity.player, mainActivity.playbackSpeed);
                }
                Dialog dialog2 = mainActivity.sheetDialog;
                if (dialog2 != null) {
                    dialog2.dismiss();
                    return;
                }
                return;
        }
    }
}
