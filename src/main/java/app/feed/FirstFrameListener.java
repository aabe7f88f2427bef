package app.feed;

import android.media.MediaFormat;

import U.Format;
import app.tasks.FrameReporter;
import p0.VideoFrameMetadataListener;

public final class FirstFrameListener implements VideoFrameMetadataListener {
    public final PlaybackTracker owner;

    @Override // p0.VideoFrameMetadataListener
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
        PlaybackTracker playbackTracker = this.owner;
        T1.Intrinsics.m(playbackTracker, "this$0");
        T1.Intrinsics.m(format, "<anonymous parameter 2>");
        // compareAndSet lets only the first frame after firstFramePending is set report. Later
        // frames, even on other threads, find the flag false. The report is posted to mainHandler
        // rather than run on this callback.
        if (playbackTracker.firstFramePending.compareAndSet(true, false)) {
            String playId = playbackTracker.session.playId;
            playbackTracker.mainHandler.post(new FrameReporter(this.owner, 21, playId));
        }
    }

    public FirstFrameListener(PlaybackTracker playbackTracker) {
        this.owner = playbackTracker;
    }
}
