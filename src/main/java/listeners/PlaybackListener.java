/*
 * Callback interface told when a media item starts playing or playback fails.
 */
package listeners;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;

public interface PlaybackListener {
    void onError(PlaybackException error);

    void onPlay(MediaItem item);
}
