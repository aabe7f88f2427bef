package app.feed;

/**
 * Wraps the manager so it can be passed to the transport built in the manager's constructor.
 */
public final class PlayerRef {
    public final MobilePlaybackManager player;

    public PlayerRef(MobilePlaybackManager mobilePlaybackManager) {
        this.player = mobilePlaybackManager;
    }
}
