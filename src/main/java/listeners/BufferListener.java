/*
 * Callback interface told when buffering of a media item starts and ends.
 */
package listeners;

import androidx.media3.common.MediaItem;

public interface BufferListener {
    void onBufferStart(MediaItem item);

    void onBufferEnd(MediaItem item);
}
