package app.feed;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;

import tv.dalneno.mobile.MainActivity;

/**
 * Takes two Booleans. Landscape is requested only when both are true, and portrait otherwise.
 */
public final class OrientationLockFunction extends e2.i_2 implements d2.p_2 {
    public final MainActivity activity;

    public OrientationLockFunction(MainActivity activity) {
        super(2);
        this.activity = activity;
    }

    @Override
    public final Object h(Object landscapePreference, Object systemAutorotate) {
        boolean landscape = (Boolean) landscapePreference;
        boolean autoLandscape = (Boolean) systemAutorotate;
        // SENSOR_LANDSCAPE allows either landscape direction, following the device sensor.
        int orientation = landscape && autoLandscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        activity.setRequestedOrientation(orientation);

        Window window = activity.getWindow();
        View decorView = activity.getWindow().getDecorView();
        i.N_2 keyboardController = new i.N_2(decorView);
        int sdk = Build.VERSION.SDK_INT;
        A2.D_2 bars;
        // The bars controller class is chosen by API level: 30 and above, 26 to 29, and below 26.
        if (sdk >= 30) {
            bars = new D.A0_2(window, keyboardController);
        } else if (sdk >= 26) {
            bars = new D.z0_2(window, keyboardController);
        } else {
            bars = new D.y0_2(window, keyboardController);
        }
        // m0 runs in both cases before the orientation-specific call.
        bars.m0();
        if (landscape && autoLandscape) {
            bars.e0();
        } else {
            bars.o0();
        }
        return S1.g_2.a;
    }
}
