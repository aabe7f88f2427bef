/*
 * Sets the orientation and system-bar state for the player. Given whether it is fullscreen and
 * whether the video is landscape, it locks the activity's orientation and hides or shows the
 * status and navigation bars to match.
 */
package app.feed;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import tv.dalneno.mobile.MainActivity;

/**
 * Takes the fullscreen state and whether the video is landscape. Landscape is requested only when
 * both are true, and portrait otherwise.
 */
public final class OrientationLockFunction extends Lambda<Unit> implements Function2<Boolean, Boolean, Unit> {
    public final MainActivity activity;

    public OrientationLockFunction(MainActivity activity) {
        super(2);
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Boolean fullscreen, Boolean landscapeVideo) {
        // Unboxing throws NullPointerException if either argument is null.
        boolean isFullscreen = fullscreen;
        boolean isLandscapeVideo = landscapeVideo;
        // SENSOR_LANDSCAPE lets the device pick either landscape direction. Any other combination,
        // such as fullscreen with a portrait video, locks portrait.
        int orientation = isFullscreen && isLandscapeVideo
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(orientation);

        Window window = activity.getWindow();
        View decorView = activity.getWindow().getDecorView();
        WindowInsetsControllerCompat bars;
        bars = WindowCompat.getInsetsController(window, decorView);
        // The swipe behaviour is set in both cases before the orientation-specific call.
        bars.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        if (isFullscreen && isLandscapeVideo) {
            // Bars are hidden only in the landscape fullscreen case, and a swipe brings them back
            // temporarily.
            bars.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            bars.show(WindowInsetsCompat.Type.systemBars());
        }
        return Unit.INSTANCE;
    }
}
