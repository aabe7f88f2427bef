package app.feed;

import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;
import androidx.media3.exoplayer.source.preload.TargetPreloadStatusControl;

/**
 * Wraps the manager so it can be passed to the preloadManager built in the manager's constructor.
 */
public final class PreloadStatusControl implements TargetPreloadStatusControl<Integer> {
    public final MobilePlaybackManager manager;

    public PreloadStatusControl(MobilePlaybackManager manager) {
        this.manager = manager;
    }

    @Override
    public final DefaultPreloadManager.Status getTargetPreloadStatus(Integer rankingData) {
        // Sources are prepared ahead until the manager is released; a null status would clear a
        // source whose period may still have a queued "prepared" callback, which then finds no
        // period. Selecting tracks prepares the period, which loads the start of the video; how
        // many bytes a prepared source may read is limited by CachingDataSource's budget, none
        // while the manager does not play.
        if (this.manager.released) {
            return null;
        }
        return new DefaultPreloadManager.Status(DefaultPreloadManager.Status.STAGE_TRACKS_SELECTED);
    }
}
