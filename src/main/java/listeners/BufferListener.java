package listeners;

import Q.l_2;

/**
 * Callbacks for buffering start and end, each given the affected item.
 */
public interface BufferListener {
    void onBufferStart(l_2 item);

    void onBufferEnd(l_2 item);
}
