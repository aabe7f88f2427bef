/*
 * Zero-argument callback built for one of four main-screen actions, and invoking it runs perform
 * on the activity. Action 0 reopens the player on a drama, and action 1 stores a subtitle language
 * and turns subtitles on. Action 2 stores a subtitle mode and shows the settings again, and any
 * other value toggles or restarts playback. The tag's expected type depends on action, and a
 * mismatch fails with a ClassCastException when the action runs. Sheet-based actions dismiss
 * activity.sheetDialog only when one is showing.
 */
package app.feed;

import android.app.Dialog;
import android.content.SharedPreferences;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import tv.dalneno.data.Drama;
import tv.dalneno.data.Episode;
import tv.dalneno.data.SubtitleTrack;
import tv.dalneno.mobile.MainActivity;

/** Click action of the main screen; {@code action} selects what is done with {@code tag}. */
public final class MainActivityAction extends Lambda implements Function0 {
    /**
     * 0 expects a Drama tag, 1 a SubtitleTrack, 2 a String mode, and any other value a
     * StoryPlayerView.
     */
    public final int action;
    public final MainActivity activity;
    public final Object tag;

    public MainActivityAction(MainActivity activity, Object tag, int action) {
        super(0);
        this.action = action;
        this.activity = activity;
        this.tag = tag;
    }

    public final void perform() {
        Object tag = this.tag;
        MainActivity activity = this.activity;
        switch (this.action) {
            case 0:
                {
                    // Reopen the player on the chosen drama
                    Dialog dialog = activity.sheetDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Progress is saved before the player is reopened, while the current episode
                    // and position still describe what was playing.
                    activity.saveWatchProgress();
                    Drama drama = (Drama) tag;
                    Episode episode = activity.currentEpisode;
                    // Resumes at the current episode's number and at activity.resumePositionMs;
                    // with no current episode, null is passed as the episode number.
                    MainActivity.openPlayer(activity, drama, episode != null ? Integer.valueOf(episode.getNumber()) : null, activity.resumePositionMs, 8);
                    return;
                }
            case 1:
                {
                    // Select a subtitle language and turn subtitles on
                    MobileLibraryStore store = activity.store;
                    String languageCode = ((SubtitleTrack) tag).getLanguageCode();
                    SharedPreferences.Editor editor = store.prefs.edit();
                    // Underscores become hyphens and the result is lowercased, so "pt_BR" is
                    // stored as "pt-br".
                    String normalized = StringsKt.replace(languageCode, '_', '-', false);
                    // apply writes asynchronously, and the in-memory preferences see the value at
                    // once.
                    editor.putString("subtitleLanguage", normalized.toLowerCase(Locale.ROOT)).apply();
                    // Picking a language always turns subtitles on, even if they were off.
                    activity.store.setSubtitleMode("on");
                    activity.applySubtitleMode();
                    Dialog dialog = activity.sheetDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            case 2:
                {
                    // Set the subtitle mode and reopen the settings
                    activity.store.setSubtitleMode((String) tag);
                    Dialog dialog = activity.sheetDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The settings are shown only after the sheet is dismissed, so the old sheet
                    // is gone before the new one opens.
                    activity.showSettings();
                    return;
                }
            default:
                {
                    // Toggle playback, or restart once the episode has ended
                    ExoPlayer player = activity.player;
                    // Without a player the tap does nothing, and the view is not refreshed.
                    if (player != null) {
                        StoryPlayerView playerView = (StoryPlayerView) tag;
                        // Once ended, turning on playWhenReady would not replay, so the episode is
                        // restarted instead.
                        if (player.getPlaybackState() == Player.STATE_ENDED) {
                            activity.restartEpisode();
                        } else if (player.getPlayWhenReady()) {
                            player.setPlayWhenReady(false);
                        } else {
                            player.setPlayWhenReady(true);
                        }
                        // The view is refreshed after the change so its controls match the new
                        // play state.
                        playerView.updatePlayback(player, activity.playbackSpeed);
                    }
                    return;
                }
        }
    }

    @Override
    public final Object invoke() {
        // Every branch runs perform and returns Unit, so the result never depends on action.
        Unit unit = Unit.INSTANCE;
        switch (this.action) {
            case 0:
                perform();
                return unit;
            case 1:
                perform();
                return unit;
            case 2:
                perform();
                return unit;
            default:
                perform();
                return unit;
        }
    }
}
