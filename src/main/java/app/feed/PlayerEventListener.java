/*
 * Reacts to the player's events for one bound episode by updating the activity's story view,
 * messages and saved progress, and by enqueuing analytics events into the activity's store. Every
 * handler first compares ownerToken with bindingVersion. The first-frame, play-when-ready,
 * playback-state and cue handlers also require activity.player to be this listener's player. The
 * rendered flag and bufferStartedAt are mutable refs supplied by the creator, so their values are
 * shared with anything else holding them. The manager receives the buffering flag and key, and a
 * first error for an episode hands off to PlaybackErrorRecovery.
 */
package app.feed;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import tv.dalneno.data.Drama;
import tv.dalneno.data.Episode;
import tv.dalneno.mobile.MainActivity;

/** Player events for one bound episode; events are ignored once the activity has moved on to another player. */
public final class PlayerEventListener implements Player.Listener {
    /**
     * This is a snapshot of activity.bindingVersion at bind time, and a handler that
     * finds a different version ignores the event. Some handlers also require the activity's
     * current player to be this one.
     */
    public final int ownerToken;
    public final MainActivity activity;
    public final ExoPlayer exoPlayer;
    /**
     * Whether the first frame has been seen; this gates the first-frame events and buffer timing.
     */
    public final Ref.BooleanRef rendered;
    /**
     * Start time of a running buffer timer in elapsedRealtime milliseconds, where 0 means no timer
     * is running.
     */
    public final Ref.LongRef bufferStartedAt;
    public final Episode episode;
    public final MobilePlaybackManager manager;
    /**
     * Subtracted from SystemClock.elapsedRealtime, so it must come from that clock.
     */
    public final long bindStartedAt;

    public PlayerEventListener(int ownerToken, MainActivity activity, ExoPlayer player, Ref.BooleanRef rendered, Ref.LongRef bufferStartedAt, Episode episode, MobilePlaybackManager manager, long bindStartedAt) {
        this.ownerToken = ownerToken;
        this.activity = activity;
        this.exoPlayer = player;
        this.rendered = rendered;
        this.bufferStartedAt = bufferStartedAt;
        this.episode = episode;
        this.manager = manager;
        this.bindStartedAt = bindStartedAt;
    }

    @Override
    public final void onRenderedFirstFrame() {
        MainActivity mainActivity = this.activity;
        // Both checks are needed, because the version can match while the activity already holds a
        // different player.
        if (this.ownerToken == mainActivity.bindingVersion && mainActivity.player == this.exoPlayer) {
            StoryPlayerView storyPlayerView = mainActivity.storyView;
            if (storyPlayerView != null) {
                // The first frame is ready, so the cover image over the video is removed.
                storyPlayerView.hideCover();
            }
            Ref.BooleanRef rendered = this.rendered;
            Episode episode = this.episode;
            // Both blocks test the flag before it is set, so both events fire on the first frame
            // only; setting it earlier would suppress play_performance.
            if (!rendered.element) {
                MobileLibraryStore store = mainActivity.store;
                Pair[] pairArr = new Pair[5];
                Drama drama = mainActivity.currentDrama;
                pairArr[0] = new Pair("dramaId", drama != null ? Integer.valueOf(drama.getId()) : null);
                pairArr[1] = new Pair("episode", episode.getNumber());
                // Measured from the activity's play request, while latencyMs below is measured
                // from this bind, so the two can differ.
                pairArr[2] = new Pair("endToEndMs", Long.valueOf(SystemClock.elapsedRealtime() - mainActivity.playRequestedAt));
                MobilePlaybackManager manager = this.manager;
                // Cache statistics are read from the manager as they are at first frame.
                pairArr[3] = new Pair("cachedBytes", manager.cachedBytes);
                pairArr[4] = new Pair("sourceReused", manager.sourceReused);
                store.enqueueEvent("play_performance", MapsKt.mapOf(pairArr));
            }
            if (!rendered.element) {
                rendered.element = true;
                MobileLibraryStore store = mainActivity.store;
                Pair[] pairArr = new Pair[3];
                Drama drama = mainActivity.currentDrama;
                pairArr[0] = new Pair("dramaId", drama != null ? Integer.valueOf(drama.getId()) : null);
                pairArr[1] = new Pair("episode", episode.getNumber());
                pairArr[2] = new Pair("latencyMs", Long.valueOf(SystemClock.elapsedRealtime() - this.bindStartedAt));
                store.enqueueEvent("play_first_frame", MapsKt.mapOf(pairArr));
            }
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        MainActivity mainActivity = this.activity;
        // Only the version is checked here, and the player match is tested on the next line.
        if (this.ownerToken == mainActivity.bindingVersion) {
            ExoPlayer current = mainActivity.player;
            ExoPlayer player = this.exoPlayer;
            // Only a change to not-ready-to-play counts as a pause; resuming enqueues nothing
            // here.
            if (current == player && !playWhenReady && current == player) {
                // Progress is saved before the pause event so the stored position agrees with
                // positionMs.
                mainActivity.saveWatchProgress();
                MobileLibraryStore store = mainActivity.store;
                Pair[] pairArr = new Pair[4];
                Drama drama = mainActivity.currentDrama;
                pairArr[0] = new Pair("dramaId", drama != null ? Integer.valueOf(drama.getId()) : null);
                pairArr[1] = new Pair("episode", this.episode.getNumber());
                pairArr[2] = new Pair("positionMs", Long.valueOf(player.getCurrentPosition()));
                pairArr[3] = new Pair("reason", reason);
                store.enqueueEvent("pause", MapsKt.mapOf(pairArr));
                // Controls are refreshed last, after the state they show has been saved.
                mainActivity.refreshPlaybackControls();
            }
        }
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.bindingVersion == this.ownerToken && mainActivity.player == this.exoPlayer) {
            StoryPlayerView storyPlayerView = mainActivity.storyView;
            if (storyPlayerView != null) {
                // The view is refreshed on every state change of the current player, before any
                // message changes.
                storyPlayerView.updatePlayback(this.exoPlayer, mainActivity.playbackSpeed);
            }
            // While this episode buffers, the read budget holds the preloads of other keys back.
            this.manager.buffering = playbackState == Player.STATE_BUFFERING;
            // The key is rewritten on every state change, even when buffering becomes false.
            this.manager.bufferingKey = ThemeUtils.episodeCacheKey(this.episode);
            // Buffering is timed only after the first frame and while in the foreground
            Ref.LongRef bufferStartedAt = this.bufferStartedAt;
            // Buffering starts the timer, and a repeated buffering state restarts it. Any other
            // case ends a running timer, which resets to 0 even when nothing is logged. Example: a
            // start at 10000 ms and an end at 10750 ms give durationMs 750.
            if (playbackState == Player.STATE_BUFFERING && this.rendered.element && mainActivity.inForeground) {
                bufferStartedAt.element = SystemClock.elapsedRealtime();
            } else if (bufferStartedAt.element > 0) {
                // A timer that ends in the background is dropped without an event.
                if (mainActivity.inForeground) {
                    MobileLibraryStore store = mainActivity.store;
                    Pair[] pairArr = new Pair[3];
                    Drama drama = mainActivity.currentDrama;
                    pairArr[0] = new Pair("dramaId", drama != null ? Integer.valueOf(drama.getId()) : null);
                    pairArr[1] = new Pair("episode", this.episode.getNumber());
                    pairArr[2] = new Pair("durationMs", Long.valueOf(SystemClock.elapsedRealtime() - bufferStartedAt.element));
                    store.enqueueEvent("play_buffer", MapsKt.mapOf(pairArr));
                }
                bufferStartedAt.element = 0;
            }
            if (playbackState == Player.STATE_READY) {
                View view = mainActivity.messageView;
                if (view != null) {
                    // Reaching ready hides any message left from buffering or reconnecting.
                    view.setVisibility(View.GONE);
                }
            } else if (playbackState == Player.STATE_ENDED) {
                // The event uses the activity's active episode, which may be
                // null, not this listener's episode. autoNext defaults to true, and playing the
                // next episode returns before the replay message.
                mainActivity.saveWatchProgress();
                MobileLibraryStore store = mainActivity.store;
                Pair[] pairArr = new Pair[2];
                Drama drama = mainActivity.currentDrama;
                Integer episodeNumber = null;
                pairArr[0] = new Pair("dramaId", drama != null ? Integer.valueOf(drama.getId()) : null);
                Episode currentEpisode = mainActivity.currentEpisode;
                if (currentEpisode != null) {
                    episodeNumber = Integer.valueOf(currentEpisode.getNumber());
                }
                pairArr[1] = new Pair("episode", episodeNumber);
                store.enqueueEvent("episode_end", MapsKt.mapOf(pairArr));
                // With autoNext on, the next episode is played and the finished message is
                // skipped.
                if (mainActivity.store.prefs.getBoolean("autoNext", true)) {
                    MainActivity.playNextEpisode(mainActivity);
                    return;
                }
                // Clearing playWhenReady marks playback as stopped until the user taps to replay.
                mainActivity.playWhenReady = false;
                mainActivity.showMessage("Episode finished. Tap to replay.");
            } else if (playbackState == Player.STATE_BUFFERING) {
                TextView textView = mainActivity.messageView;
                if (textView != null) {
                    // The text is set without changing visibility, so it shows only if the message
                    // view is already visible.
                    textView.setText("Buffering\u2026");
                }
            }
        }
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.bindingVersion != this.ownerToken) {
            return;
        }
        // The screen stays on only while playback is actually running.
        mainActivity.getWindow().getDecorView().setKeepScreenOn(isPlaying);
        StoryPlayerView storyPlayerView = mainActivity.storyView;
        if (storyPlayerView != null) {
            storyPlayerView.updatePlayback(this.exoPlayer, mainActivity.playbackSpeed);
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.bindingVersion != this.ownerToken) {
            return;
        }
        StoryPlayerView storyPlayerView = mainActivity.storyView;
        if (storyPlayerView != null) {
            // Scales the width by the pixel aspect ratio, so a 720 by 1280 frame with ratio 1.5
            // gives an aspect of 1080 to 1280.
            storyPlayerView.updateVideoAspect(videoSize.width * videoSize.pixelWidthHeightRatio, videoSize.height);
        }
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.bindingVersion != this.ownerToken) {
            return;
        }
        Drama drama = mainActivity.currentDrama;
        if (drama == null) {
            // Errors while no drama is active are ignored.
            return;
        }
        Integer recoveryEpisodeId = mainActivity.autoRecoveryEpisodeId;
        Episode episode = this.episode;
        int id = episode.getId();
        // The recovery id allows one automatic retry per episode id; a second failure with the
        // same id falls through to the final message.
        if (recoveryEpisodeId == null || recoveryEpisodeId.intValue() != id) {
            // First failure of this episode: try one automatic recovery
            mainActivity.autoRecoveryEpisodeId = episode.getId();
            mainActivity.showMessage("Reconnecting\u2026");
            LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(mainActivity);
            // Recovery runs in the activity's lifecycle scope, so it is cancelled if the activity
            // is destroyed.
            BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlaybackErrorRecovery(this.activity, drama, this.ownerToken, error, this.exoPlayer, this.episode, this.manager, null));
            return;
        }
        // The failure is recorded on the drama, and playback stays stopped until the user taps to
        // retry.
        mainActivity.playbackRecorded = true;
        mainActivity.store.markPlayError(drama);
        mainActivity.playWhenReady = false;
        mainActivity.showMessage("Playback interrupted. Tap to retry.");
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        MainActivity mainActivity = this.activity;
        if (mainActivity.bindingVersion == this.ownerToken) {
            // A seek or jump clears the progress timer and sampling flag, so saving restarts from
            // the new position.
            mainActivity.lastProgressSavedAt = 0;
            mainActivity.progressSampled = false;
        }
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        MainActivity mainActivity = this.activity;
        // Only the current player's captions reach the view, so a replaced player cannot overwrite
        // them.
        if (mainActivity.bindingVersion == this.ownerToken && mainActivity.player == this.exoPlayer) {
            StoryPlayerView storyPlayerView = mainActivity.storyView;
            if (storyPlayerView != null) {
                storyPlayerView.setCaptions(cueGroup.cues);
            }
        }
    }
}
