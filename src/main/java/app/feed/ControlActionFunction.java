package app.feed;

/**
 * Dispatches control presses to the player's callbacks.
 *
 * Kind 7 instead reports whether the player is free for a new swipe.
 */
public final class ControlActionFunction extends e2.i_2 implements d2.a {

    public final int kind;

    public final StoryPlayerView owner;

    public ControlActionFunction(
            StoryPlayerView owner,
            int kind
    ) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Kinds 2 and 5 both call onMore, and kind 3 toggles fullscreen. Kind 7 and anything above 8
     * fall to default, which shows the side actions.
     */
    public void perform() {
        int kind = this.kind;
        StoryPlayerView owner = this.owner;
        switch (kind) {
            case 0: {
                owner.getOnSave().b();
                return;
            }
            case 1: {
                owner.getOnShare().b();
                return;
            }
            case 2: {
                owner.getOnMore().b();
                return;
            }
            case 3: {
                owner.setFullscreen(!owner.fullscreen);
                return;
            }
            case 4: {
                owner.getOnEpisodes().b();
                return;
            }
            case 5: {
                owner.getOnMore().b();
                return;
            }
            case 6: {
                owner.getOnSearch().b();
                return;
            }
            case 8: {
                owner.getOnTap().b();
                return;
            }
            default: {
                owner.setSideActionsHidden(false);
                return;
            }
        }
    }

    @Override
    public Object b() {
        // Kind 7 has no side effect. It returns true only while owner.isActive is false.
        if (this.kind == 7) {
            return (Object) Boolean.valueOf(!this.owner.isActive);
        }
        perform();
        return S1.g_2.a;
    }

}
