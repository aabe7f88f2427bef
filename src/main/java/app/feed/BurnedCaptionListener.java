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
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MainActivity activity = this.activity;
        MobileLibraryStore store = activity.store;
        // The store must be set; throwUninitialized never returns normally.
        if (store == null) throwUninitialized("store");
        // Unchecking stores an empty string for the episode; the key is not removed.
        String language = isChecked ? store.getSubtitleLanguage() : "";
        SharedPreferences.Editor editor = store.prefs.edit();
        // The value is stored per episode, under "burned-caption:" followed by the episode key.
        editor.putString("burned-caption:".concat(EpisodeKeys.keyOf(this.episode)), language);
        editor.apply();
        // Either toggle direction switches the subtitle mode to auto and closes any open sheet.
        store.setSubtitleMode("auto");
        activity.applySubtitleMode();

        Dialog dialog = activity.sheetDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static void throwUninitialized(String name) {
        Intrinsics.throwUninitializedPropertyAccessException(name);
        // Reached only if it returns. Throwing null raises NullPointerException.
        throw null;
    }
}
