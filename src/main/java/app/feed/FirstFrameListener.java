package app.feed;

import android.media.MediaFormat;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import app.tasks.FrameReporter;
import kotlin.jvm.internal.Intrinsics;

public final class FirstFrameListener implements VideoFrameMetadataListener {
    public final PlaybackTracker owner;

    @Override // VideoFrameMetadataListener
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {
        PlaybackTracker owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(format, "<anonymous parameter 2>");
        // compareAndSet lets only the first frame after awaitingFirstFrame is set report. Later
        // frames, even on other threads, find the flag false. The report is posted to handler
        // rather than run on this callback.
        if (owner.awaitingFirstFrame.compareAndSet(true, false)) {
            String playId = owner.trace.playId;
            owner.handler.post(new FrameReporter(this.owner, playId));
        }
    }

    public FirstFrameListener(PlaybackTracker owner) {
        this.owner = owner;
    }
}
