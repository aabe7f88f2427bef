/*
 * A text view that shrinks to 96% while pressed and returns to full size on release. The animation
 * follows the system animator duration scale.
 */
package app.feed;

import android.content.Context;
import android.provider.Settings;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public final class PressScaleView extends AppCompatTextView {
    public final Context context;

    public PressScaleView(Context context) {
        super(context, null);
        this.context = context;
    }

    public final void onDetachedFromWindow() {
        // Cancelling and resetting the scale on detach keeps a reattached view from staying shrunk
        // mid-animation.
        animate().cancel();
        setScaleX(1.0f);
        setScaleY(1.0f);
        super.onDetachedFromWindow();
    }

    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        animate().cancel();
        float scale = pressed ? 0.96f : 1.0f;
        float systemScale = Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f);
        // When animations are turned off system-wide, the view snaps to full size and skips
        // scaling, even while pressed.
        if (systemScale == 0.0f) {
            setScaleX(1.0f);
            setScaleY(1.0f);
            return;
        }
        animate()
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(pressed ? 90 : 150)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }
}
