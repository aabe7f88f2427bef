/*
 * Lets a panel be dragged downward by touch. A press stores its raw Y in the shared FloatRef, and
 * each move shifts the panel by the distance below that point. Lifting past owner.dp(72) dismisses
 * the owner, while a shorter lift or a cancel animates the panel back to rest.
 */
package app.feed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Ref;

public final class DragDismissTouchListener implements View.OnTouchListener {
    public final Ref.FloatRef downRawY;
    public final LinearLayout panel;
    public final PanelDialog owner;

    public DragDismissTouchListener(Ref.FloatRef downRawY, LinearLayout panel, PanelDialog owner) {
        this.downRawY = downRawY;
        this.panel = panel;
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
                // Only a real lift can dismiss; a cancel always springs back, however far the
                // panel has moved.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP && panel.getTranslationY() > owner.dp(72)) {
                    owner.dismiss();
                } else {
                    panel.animate().translationY(0.0f).setDuration(160L).start();
                }
            } else if (actionMasked != MotionEvent.ACTION_MOVE) {
                return false;
            } else {
                // Raw Y is screen-relative, so moving the panel under the finger does not skew the
                // offset. For example, a press at 500 and a move to 620 give 120, while a move to
                // 450 gives -50, which is clamped to 0.
                float offset = motionEvent.getRawY() - downRawY.element;
                if (offset < 0.0f) {
                    offset = 0.0f;
                }
                panel.setTranslationY(offset);
            }
        } else {
            downRawY.element = motionEvent.getRawY();
        }
        return true;
    }
}
