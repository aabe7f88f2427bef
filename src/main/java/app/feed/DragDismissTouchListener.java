package app.feed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Ref;

public final class DragDismissTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef down;
    public final LinearLayout panel;
    public final PanelDialog owner;

    public DragDismissTouchListener(Ref.FloatRef down, LinearLayout panel, PanelDialog panelDialog) {
        this.down = down;
        this.panel = panel;
        owner = panelDialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Ref.FloatRef down = this.down;
        LinearLayout linearLayout = panel;
        PanelDialog panelDialog = owner;
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked == 1 || actionMasked == 3) {
                // Only a release dragged past 72 dp dismisses; a cancel or a shorter drag springs
                // back in 160 ms.
                if (motionEvent.getActionMasked() == 1 && linearLayout.getTranslationY() > panelDialog.dp(72)) {
                    panelDialog.dismiss();
                } else {
                    linearLayout.animate().translationY(0.0f).setDuration(160L).start();
                }
            } else if (actionMasked != 2) {
                // Actions other than down, move, up and cancel are left unconsumed.
                return false;
            } else {
                float rawY = motionEvent.getRawY() - down.element;
                // Clamped so the panel can never be dragged above its resting place.
                if (rawY < 0.0f) {
                    rawY = 0.0f;
                }
                linearLayout.setTranslationY(rawY);
            }
        } else {
            // Offsets are measured from the raw Y at touch down.
            down.element = motionEvent.getRawY();
        }
        return true;
    }
}
