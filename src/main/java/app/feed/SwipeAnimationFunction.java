/*
 * One-argument callback bound to a StoryPlayerView. Kind 0 takes a Boolean hold state; any other
 * kind takes a swipe direction (1, -1 or 0), plays the matching transition and passes a nonzero
 * direction to onSwipe. In story mode the media container nudges and fades; otherwise the page is
 * moved by a ValueAnimator whose end is handled by SwipeAnimatorListener. While the owner's
 * animator field is set, new directions are ignored, and the owner's isActive flag is set when
 * such an animation starts.
 */
package app.feed;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Kind 0 handles hold state; other kinds finish a vertical swipe, animating the
 * page out or back before the swipe is reported.
 */
public final class SwipeAnimationFunction extends Lambda<Unit> implements Function1<Object, Unit> {

    public final int kind;

    public final StoryPlayerView owner;

    public SwipeAnimationFunction(
            StoryPlayerView owner,
            int kind
    ) {
        super(1);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public Unit invoke(final Object p1) {
        StoryPlayerView owner = this.owner;
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0: {
                // The cast needs a non-null Boolean; the speed hint is shown while held, and the
                // owner's onHold gets the same value.
                Boolean holdState = (Boolean) p1;
                boolean held = holdState;
                owner.speedHint.setVisibility(held ? View.VISIBLE : View.GONE);
                owner.getOnHold().invoke(holdState);
                return unit;
            }
            default: {
                int direction = ((Number) p1).intValue();
                // While a page animation is running, any new direction, 0 included, is dropped.
                if (!owner.getStoryMode()) {
                    if (owner.animator != null) {
                        return unit;
                    }
                    boolean areAnimationsEnabled = owner.getAnimationsEnabled();
                    if (!areAnimationsEnabled) {
                        // Without animations the page snaps back and a nonzero swipe is reported
                        // at once.
                        owner.reset();
                        if (direction != 0) {
                            owner.getOnSwipe().invoke(direction);
                        }
                    } else {
                        if (direction != 0) {
                            // bindStory runs before previewDrama is read on the next step.
                            owner.bindStory(direction);
                        }

                        // The page animates out only for a nonzero direction with a preview drama;
                        // otherwise it returns to 0. For direction 1 at height 2000, the target is
                        // -2000.
                        boolean active = (direction != 0) && (owner.previewDrama != null) ;
                        float targetOffset = active ? (float) -direction * owner.getHeight() : 0f;
                        float startOffset = owner.sheetOffset;
                        boolean atZero = startOffset == 0f;
                        // Already at rest with nothing to move out: reset and report directly
                        // instead of running a zero-length animation.
                        if (atZero && !active) {
                            owner.reset();
                            if (direction != 0) {
                                owner.getOnSwipe().invoke(direction);
                            }
                        } else {
                            owner.isActive = true;
                            ValueAnimator anim = ValueAnimator.ofFloat(
                                    startOffset,
                                    targetOffset
                            );
                            owner.animator = anim;
                            // 180 ms when moving out, 160 ms when returning to 0.
                            anim.setDuration(active ? 180L : 160L);
                            anim.setInterpolator(new DecelerateInterpolator(1.2f));
                            // Each frame moves the page to the current animated offset.
                            anim.addUpdateListener(animation ->
                                    owner.applyOffset((Float) animation.getAnimatedValue()
                            ));
                            // The listener decides when onSwipe fires: before reset after a move
                            // out, or after reset after a return.
                            anim.addListener(new SwipeAnimatorListener(
                                    owner,
                                    active,
                                    direction
                            ));
                            anim.start();
                        }
                    }
                } else {
                    // Story mode uses no page offset; only the media container moves.
                    View view = owner.mediaContainer;
                    // Cancelling a running nudge skips its end action, so the swipe that nudge
                    // would have reported never reaches onSwipe.
                    view.animate().cancel();
                    if (direction == 0 || !owner.getAnimationsEnabled()) {
                        view.setTranslationY(0f);
                        view.setAlpha(1.0f);
                        if (direction != 0) {
                            owner.getOnSwipe().invoke(direction);
                        }
                    } else {
                        // Moves the container 90 dp against the direction and fades it to 25% over
                        // 90 ms, then restores it and reports; for direction 1 the container moves
                        // up by dp(90).
                        view.animate()
                                .translationY((float) -direction * owner.dp(90))
                                .alpha(0.25f)
                                .setDuration(90L)
                                .withEndAction(() -> {
                                        view.setTranslationY(0f);
                                        view.setAlpha(1.0f);
                                        owner.getOnSwipe().invoke(direction);
                                })
                                .start();
                    }
                }
                return unit;
            }
        }
    }

}
