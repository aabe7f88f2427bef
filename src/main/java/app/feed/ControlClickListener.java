/*
 * Routes a click on one of the player's overlay buttons to the matching callback on the owning
 * StoryPlayerView, chosen by the integer kind fixed at construction. Each branch checks that the
 * owner is non-null before it reads the callback, so a null owner fails with an exception at click
 * time rather than when the listener is built.
 */
package app.feed;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Click listener for the player's control overlay buttons.
 */
public final class ControlClickListener implements View.OnClickListener {

    public final int kind;

    public final StoryPlayerView owner;

    public ControlClickListener(
            StoryPlayerView owner,
            int kind
    ) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        StoryPlayerView owner = this.owner;
        switch (this.kind) {
            case 0: {
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.getOnBack().invoke();
                return;
            }
            case 1: {
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.getOnSpeed().invoke();
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.getOnTap().invoke();
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.getOnEpisodes().invoke();
                return;
            }
            // Kinds other than 0 to 3 open the episode list, the same action as kind 3.
            default: {
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.getOnEpisodes().invoke();
                return;
            }
        }
    }

}
