package app.feed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;
import tv.dalneno.data.Episode;
import tv.dalneno.mobile.MainActivity;

/**
 * Toggles burned-in captions for an episode.
 *
 * Saves the caption language for the episode, switches subtitles to auto and
 * closes the sheet dialog.
 */
public final class BurnedCaptionListener implements CompoundButton.OnCheckedChangeListener {

    public final Episode episode;

    public final MainActivity activity;

    public BurnedCaptionListener(
            MainActivity activity,
            Episode episode
    ) {
        this.activity = activity;
        this.episode = episode;
    }

    @Override
    public void onCheckedChanged(CompoundButton switch2, boolean isChecked) {
        MainActivity activity = this.activity;
        MobileLibraryStore r = activity.store;
        // The store must be set; Intrinsics_h0 never returns normally.
        if (r == null) Intrinsics_h0("store");
        // Unchecking stores an empty string for the episode; the key is not removed.
        String it = isChecked ? r.getSubtitleLanguage() : "";
        SharedPreferences.Editor editor = r.prefs.edit();
        // The value is stored per episode, under "burned-caption:" followed by the episode key.
        editor.putString("burned-caption:".concat(EpisodeKeys.keyOf(this.episode)), it);
        editor.apply();
        // Either toggle direction switches the subtitle mode to auto and closes any open sheet.
        r.setSubtitleMode("auto");
        activity.applySubtitleMode();

        Dialog dialog = activity.sheetDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void Intrinsics_h0(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
        // Reached only if it returns. Throwing null raises NullPointerException.
        throw null;
    }
}
