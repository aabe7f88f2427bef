package app.feed;

import android.view.View;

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
        int kind = this.kind;
        StoryPlayerView owner = this.owner;
        // kind picks the callback: 0 back, 1 speed, 2 tap, 3 episodes.
        switch (kind) {
            case 0: {
                T1.w_2.m(owner, "this$0");
                owner.onBack.b();
                return;
            }
            case 1: {
                T1.w_2.m(owner, "this$0");
                owner.onSpeed.b();
                return;
            }
            case 2: {
                T1.w_2.m(owner, "this$0");
                owner.onTap.b();
                return;
            }
            case 3: {
                T1.w_2.m(owner, "this$0");
                owner.onEpisodes.b();
                return;
            }
            // Any kind other than 0 to 3 also calls onEpisodes, the same as kind 3.
            default: {
                T1.w_2.m(owner, "this$0");
                owner.onEpisodes.b();
                return;
            }
        }
    }

}
