/*
 * Runs when a dialog closes. It restarts the activity's player when asked to and the activity is
 * in the foreground, then clears the activity's reference to the sheet dialog.
 */
package app.feed;

import android.content.DialogInterface;

import androidx.media3.exoplayer.ExoPlayer;

import tv.dalneno.mobile.MainActivity;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final boolean resumePlayback;

    public PlayerDismissListener(MainActivity activity, boolean resumePlayback) {
        this.resumePlayback = resumePlayback;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        if (this.resumePlayback && activity.inForeground) {
            ExoPlayer playerController = activity.player;
            if (playerController != null) {
                playerController.setPlayWhenReady(true);
            }
        }
        // This runs whether or not playback resumed.
        activity.sheetDialog = null;
    }
}
