/*
 * Draws the seek bar itself as a thin line along the bottom and splits touches in two. A press in
 * the bottom 10dp goes straight to the normal seek handling. A press higher up is held back until
 * it either moves past the touch slop and becomes a drag, or lifts as a tap that runs onUpperTap.
 * The held down event is a copy that this view recycles once it is used or dropped.
 */
package app.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatSeekBar;

import kotlin.jvm.functions.Function0;

/**
 * A touch-responsive playback progress indicator with a scrubber knob, painted directly.
 */
public final class ProgressSeekBar extends AppCompatSeekBar {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults to a shared LambdaSupplier whose invoke only returns Unit, so an unset callback
     * does nothing.
     */
    public Function0 onUpperTap = LambdaSupplier.ZERO;
    /**
     * Copy of the held-back DOWN event, or null when no tap or drag is pending.
     */
    public MotionEvent pendingDown;

    public ProgressSeekBar(Context context) {
        super(context, null);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public final Function0 getOnUpperTap() {
        return onUpperTap;
    }

    @Override
    public final void onDetachedFromWindow() {
        MotionEvent event = pendingDown;
        if (event != null) {
            event.recycle();
        }
        pendingDown = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // The line sits 2dp above the bottom edge, inside the 10dp band that reaches the normal
        // seek handling.
        float centerY = getHeight() - 2 * density;
        // For example, padding 0, width 300, progress 25 and max 100 give progressX 75. max(1,
        // getMax()) keeps a zero max from dividing by zero.
        float progressX = left
                + ((right - left) * getProgress() / Math.max(1, getMax()));

        paint.setStrokeWidth(2 * density);
        paint.setColor(0x55ffffff);
        canvas.drawLine(left, centerY, right, centerY, paint);

        paint.setColor(0xffeeeeee);
        canvas.drawLine(left, centerY, progressX, centerY, paint);
        // The knob grows from a 2dp to a 4dp radius while the bar is pressed.
        canvas.drawCircle(progressX, centerY, (isPressed() ? 4 : 2) * density, paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Hold a DOWN above the bottom track until it turns into a drag or ends as a tap.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < getHeight() - 10 * getResources().getDisplayMetrics().density) {
            MotionEvent pending = pendingDown;
            if (pending != null) {
                pending.recycle();
            }
            // MotionEvent.obtain makes a copy, since the system may reuse the original event after
            // this call. Any earlier copy is recycled first.
            pendingDown = MotionEvent.obtain(ev);
            return true;
        }

        MotionEvent pending = pendingDown;
        if (pending != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Movement within the touch slop counts as a tap, not a drag.
                    if (Math.abs(ev.getX() - pending.getX()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            || Math.abs(ev.getY() - pending.getY()) >= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        pendingDown = null;
                        // Replaying the held DOWN before the MOVE lets the seek bar start the drag
                        // from the original touch point.
                        super.onTouchEvent(pending);
                        pending.recycle();
                        return super.onTouchEvent(ev);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    pendingDown = null;
                    pending.recycle();
                    super.performClick();
                    onUpperTap.invoke();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    pendingDown = null;
                    pending.recycle();
                    return true;
            }
        }
        // Events in the bottom band, events with nothing pending, and other action types get the
        // standard seek bar handling.
        return super.onTouchEvent(ev);
    }

    @Override
    public final boolean performClick() {
        super.performClick();
        return true;
    }

    public final void setOnUpperTap(Function0 callback) {
        onUpperTap = callback;
    }
}
