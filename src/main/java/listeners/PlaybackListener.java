package listeners;

import Q.l_2;

/**
 * Callbacks for playback errors and for an item starting to play.
 */
public interface PlaybackListener {
    void onError(C.a error);

    void onPlay(l_2 item);
}
