/*
 * Saves a switch's new state into the activity's preferences, with kind choosing the key. Kind 1
 * writes dataSaver and also stops the activity's playback manager if one exists. Kind 0 and every
 * other kind write autoNext.
 */
package app.feed;

import android.widget.CompoundButton;

import tv.dalneno.mobile.MainActivity;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;
    public final int kind;

    public SettingsToggleListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        switch (kind) {
            case 0: {
                // apply writes the preference to disk asynchronously and reports no failure.
                activity.store.prefs.edit().putBoolean("autoNext", checked).apply();
                return;
            }
            case 1: {
                activity.store.prefs.edit().putBoolean("dataSaver", checked).apply();
                MobilePlaybackManager mobilePlaybackManager = activity.playbackManager;
                if (mobilePlaybackManager != null) {
                    // Stopping comes after the flag is saved, and apply updates the in-memory
                    // preferences at once, so the new value is already visible here.
                    mobilePlaybackManager.stop();
                }
                return;
            }
            default: {
                activity.store.prefs.edit().putBoolean("autoNext", checked).apply();
                return;
            }
        }
    }
}
