/*
 * Turns the touch stream on this view into signals for click, hold, vertical drag and release with
 * a swipe direction, each sent through a replaceable Kotlin function field. onTouchEvent runs a
 * small state machine: ACTION_DOWN asks enabledProvider whether to take the gesture and resets the
 * state, ACTION_MOVE turns the gesture into a drag once it passes a slop threshold, and ACTION_UP
 * or ACTION_CANCEL reports the outcome and frees the VelocityTracker. Each event that is not
 * blocked also goes to a GestureDetector built with a PressGestureListener that is given this
 * view. Accessibility scroll actions reuse onRelease, so assistive scrolling pages the same way a
 * swipe does.
 */
package app.feed;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Delivers raw touch/drag interaction signals to callbacks.
 *
 * Click, hold and vertical drag are classified here.
 */
public final class GestureSurfaceView extends View {

    /**
     * Asked once per gesture, on ACTION_DOWN; a false result makes the whole gesture ignored. It
     * must return a non-null Boolean, because the result is cast.
     */
    public Function0 enabledProvider = LambdaSupplier.FIVE;

    public Function0 onClick = LambdaSupplier.ZERO;

    /**
     * This class itself sends only Boolean.FALSE here, when a lift, cancel or detach happens while
     * isHeld is set.
     */
    public Function1 onHold = HexFormatFunction.IGNORE_HOLD;

    /**
     * Receives the vertical offset from the down point as a Float, clamped to plus or minus the
     * view height.
     */
    public Function1 onDrag = HexFormatFunction.IGNORE_DRAG;

    /** Called once per gesture, when a vertical drag first starts. */
    public Function0 onDragStart = LambdaSupplier.ZERO;

    /** Receives 1 (swipe up), -1 (swipe down) or 0 (no swipe). */
    public Function1 onRelease = HexFormatFunction.IGNORE_RELEASE;

    /**
     * Set on ACTION_DOWN when enabledProvider returned false; every later event of that gesture is
     * consumed without any callback.
     */
    public boolean isBlocked;
    public boolean isHeld;
    public boolean isDragging;
    /**
     * Position of the last ACTION_DOWN, the origin for the drag offset and the direction tests.
     */
    public float downX, downY;
    /**
     * Non-null only between a non-blocked ACTION_DOWN and the end of that gesture or a detach; it
     * is recycled each time it is dropped.
     */
    public VelocityTracker velocityTracker;
    /**
     * Platform touch slop in pixels; a drag needs more than twice this vertical distance to start.
     */
    public final int touchSlop;

    public final GestureDetector detector;

    public GestureSurfaceView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        this.detector = new GestureDetector(
                context,
                new PressGestureListener(this)
        );
        // Passing null turns off double-tap callbacks on the detector, so only its basic gesture
        // callbacks reach the listener.
        detector.setOnDoubleTapListener(null);
        // Clickable and focusable so performClick and accessibility focus apply to this view.
        setClickable(true);
        setFocusable(true);
    }

    @Override
    public void onDetachedFromWindow() {
        // Frees the tracker and ends a hold when the view leaves the window, because the gesture
        // in progress may never get its ACTION_UP or ACTION_CANCEL here.
        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.recycle();
        }
        this.velocityTracker = null;
        if (isHeld) onHold.invoke(Boolean.FALSE);
        super.onDetachedFromWindow();
    }

    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        super.onInitializeAccessibilityNodeInfo(info);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    public boolean performAccessibilityAction(int action, Bundle args) {
        // Scroll forward maps to 1, the value an upward swipe gives, and scroll backward to -1.
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            this.onRelease.invoke(Integer.valueOf(1));
            return true;
        }
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            this.onRelease.invoke(Integer.valueOf(-1));
            return true;
        }
        return super.performAccessibilityAction(action, args);
    }

    public boolean performClick() {
        // super.performClick runs any OnClickListener and sends the accessibility click event
        // before onClick runs; returning true reports the click as handled.
        super.performClick();
        this.onClick.invoke();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Intrinsics.checkNotNullParameter(e, "e");
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The enabled check is read only here, once per gesture, so a change during the
            // gesture has no effect until the next ACTION_DOWN.
            this.isBlocked = !((Boolean) this.enabledProvider.invoke()).booleanValue();
            this.downX = e.getX();
            this.downY = e.getY();
            this.isDragging = false;
            this.isHeld = false;
            // A tracker left over from a gesture that never got UP or CANCEL is recycled before a
            // new one is obtained.
            VelocityTracker leftover = this.velocityTracker;
            if (leftover != null) {
                leftover.recycle();
            }
            this.velocityTracker = this.isBlocked ? null : VelocityTracker.obtain();
        }
        // A blocked gesture is consumed whole: the detector never sees it and no callback fires,
        // yet returning true keeps its later events coming to this view.
        if (this.isBlocked) return true;
        VelocityTracker tracker = this.velocityTracker;
        if (tracker != null) {
            tracker.addMovement(e);
        }
        // The detector sees each event before the switch below, so anything its listener changes
        // on this view during this event is visible to the checks that follow.
        this.detector.onTouchEvent(e);

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!this.isHeld) {
                    // Once dragging, every move keeps reporting. To start, the vertical distance
                    // must exceed twice the slop and be more than 1.3 times the horizontal
                    // distance. With slop 8, dy 20 and dx 10 starts a drag because 20 > 16 and 20
                    // > 13, while dy 20 and dx 16 does not, because 20 < 20.8. While isHeld is
                    // set, moves report nothing.
                    if (this.isDragging
                            || Math.abs(e.getY() - this.downY) > this.touchSlop * 2
                                && Math.abs(e.getY() - this.downY) >
                                Math.abs(e.getX() - this.downX) * 1.3f) {
                        // onDragStart fires only on the move that first crosses the thresholds.
                        if (!this.isDragging) {
                            this.onDragStart.invoke();
                        }
                        this.isDragging = true;
                        float dy = e.getY() - this.downY;
                        float height = this.getHeight();
                        float minimumValue = -1f * height;
                        float maximumValue = height;
                        if (minimumValue > maximumValue) {
                            throw new IllegalArgumentException(
                                "Cannot coerce value to an empty range: maximum " + maximumValue
                                + " is less than minimum " + minimumValue + "."
                            );
                        }
                        // For height 1000, a dy of -1400 is reported as -1000.
                        if (dy < minimumValue)      { dy = minimumValue; }
                        else if (dy > maximumValue) { dy = maximumValue; }
                        this.onDrag.invoke(dy);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift that ends a hold reports only the end of the hold; no release direction
                // is sent, even if a drag had started before the hold.
                if (this.isHeld) {
                    this.onHold.invoke(Boolean.FALSE);
                    this.isHeld = false;
                } else if (this.isDragging) {
                    VelocityTracker releaseTracker = this.velocityTracker;
                    if (releaseTracker != null) {
                        // Units of 1000 give the velocity in pixels per second.
                        releaseTracker.computeCurrentVelocity(1000);
                    }
                    float dy = e.getY() - this.downY;
                    VelocityTracker flingTracker = this.velocityTracker;
                    float yVel = flingTracker != null ? flingTracker.getYVelocity() : 0f;
                    // A fling needs a speed above 900 dp per second in the same direction as the
                    // net offset; yVel * dy > 0 rejects a flick back against the drag.
                    boolean isFling = Math.abs(yVel) > 900f * this.getResources().getDisplayMetrics().density
                            && yVel * dy > 0f;
                    // A swipe needs movement beyond a tenth of the height or a fling, and upward
                    // movement (negative dy) gives 1. For height 2000, dy -250 gives 1; a slow
                    // release at dy 150 gives 0, which reports no swipe.
                    boolean isSwipe = Math.abs(dy) > this.getHeight() * 0.1f || isFling;
                    int dir = isSwipe ? (dy < 0f ? 1 : -1) : 0;
                    this.onRelease.invoke(dir);
                }
                // The tracker is freed on every lift, whether the gesture was a tap, a hold or a
                // drag.
                VelocityTracker upTracker = this.velocityTracker;
                if (upTracker != null) {
                    upTracker.recycle();
                }
                this.velocityTracker = null;
                this.isDragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (this.isHeld) {
                    this.onHold.invoke(Boolean.FALSE);
                }
                this.isHeld = false;
                this.isDragging = false;
                VelocityTracker cancelTracker = this.velocityTracker;
                if (cancelTracker != null) {
                    cancelTracker.recycle();
                }
                this.velocityTracker = null;
                // A cancel always reports 0 to onRelease, even when no drag had started.
                this.onRelease.invoke(0);
                break;
        }
        return true;
    }
}
