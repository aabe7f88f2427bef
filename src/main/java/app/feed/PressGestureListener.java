/*
 * Turns gesture callbacks into taps and holds for its GestureSurfaceView owner, reading and
 * setting the owner's isDragging and isHeld flags.
 */
package app.feed;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

public final class PressGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final GestureSurfaceView owner;

    public PressGestureListener(GestureSurfaceView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // A tap is dropped when it ends a drag or a hold, so releasing a long press doesn't also
        // click.
        if (!owner.isDragging && !owner.isHeld) {
            owner.performClick();
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
        if (!owner.isDragging) {
            // isHeld is set here but never cleared by this class.
            owner.isHeld = true;
            owner.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            owner.onHold.invoke(Boolean.TRUE);
        }
    }
}
