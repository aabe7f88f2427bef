/*
 * Maps a fixed integer kind, set at construction, to one action on the owning StoryPlayerView, so
 * one class can serve as the no-argument callback for several controls. invoke is the entry point:
 * kind 7 returns a Boolean made from the owner's isActive flag, and every other kind runs perform
 * and returns Unit. perform reads the owner's callback getters at call time, so a callback
 * replaced on the owner after construction is the one that runs.
 */
package app.feed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Dispatches control presses to the player's callbacks.
 *
 * Kind 7 instead reports whether the player is free for a new swipe.
 */
public final class ControlActionFunction extends Lambda<Object> implements Function0<Object> {

    public final int kind;

    public final StoryPlayerView owner;

    public ControlActionFunction(
            StoryPlayerView owner,
            int kind
    ) {
        // Arity 0 matches Function0, which takes no arguments.
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    public void perform() {
        StoryPlayerView owner = this.owner;
        switch (this.kind) {
            case 0: {
                owner.getOnSave().invoke();
                return;
            }
            case 1: {
                owner.getOnShare().invoke();
                return;
            }
            case 2: {
                owner.getOnMore().invoke();
                return;
            }
            case 3: {
                // Flips fullscreen through the owner's getter and setter instead of calling a
                // callback.
                owner.setFullscreen(!owner.getFullscreen());
                return;
            }
            case 4: {
                owner.getOnEpisodes().invoke();
                return;
            }
            case 5: {
                owner.getOnMore().invoke();
                return;
            }
            case 6: {
                owner.getOnSearch().invoke();
                return;
            }
            case 8: {
                owner.getOnTap().invoke();
                return;
            }
            // Any kind without its own case ends here and shows the side actions again; invoke
            // never sends kind 7 this way, but a direct call to perform with kind 7 would.
            default: {
                owner.setSideActionsHidden(false);
                return;
            }
        }
    }

    @Override
    public Object invoke() {
        if (this.kind == 7) {
            return Boolean.valueOf(!this.owner.isActive);
        }
        perform();
        return Unit.INSTANCE;
    }

}
