/*
 * Finishes a page animation started by SwipeAnimationFunction: it clears the owner's animator,
 * resets the page and reports the swipe direction through onSwipe. After a move out, onSwipe runs
 * before reset, and the preview cover is copied to coverImage unless isCoverHidden is set or there
 * is no drawable. After a return to 0, a nonzero direction is reported after reset.
 */
package app.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Animator listener that reports the swipe once the page animation ends.
 *
 * When the page was swiped out, the preview cover is kept on screen until the
 * next page is shown.
 */
public final class SwipeAnimatorListener extends AnimatorListenerAdapter {

    public final boolean isSwipeOut;

    public final int swipeDirection;

    public final StoryPlayerView owner;

    public SwipeAnimatorListener(
            StoryPlayerView owner,
            boolean isSwipeOut,
            int swipeDirection
    ) {
        super();
        this.owner = owner;
        this.isSwipeOut = isSwipeOut;
        this.swipeDirection = swipeDirection;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Intrinsics.checkNotNullParameter(animation, "animation");

        StoryPlayerView owner = this.owner;

        // An end event from an animator that is no longer the owner's current one does nothing.
        if (owner.animator != animation) return;

        // The drawable is read before onSwipe runs, so the image kept is the one taken before the
        // swipe is reported.
        Drawable cover = owner.previewCover.getDrawable();

        owner.animator = null;

        boolean isSwipeOut = this.isSwipeOut;
        int swipeDirection = this.swipeDirection;

        if (isSwipeOut) {
            owner.getOnSwipe().invoke(swipeDirection);
            if (!owner.isCoverHidden && cover != null) {
                owner.coverImage.setImageDrawable(cover);
                owner.coverImage.setVisibility(View.VISIBLE);
            }
        }

        owner.reset();

        // Reached for a return animation when the page could not move out; the direction is still
        // reported, after reset.
        if (!isSwipeOut && swipeDirection != 0) {
            owner.getOnSwipe().invoke(swipeDirection);
        }
    }

}
