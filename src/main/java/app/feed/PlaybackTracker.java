/*
 * Turns Media3 player and lifecycle callbacks into analytics events for one media item at a time,
 * sent through the current PlayTrace with the shared parameters from commonParams. Callbacks
 * sample the playback position into a WatchLedger along with a flag saying whether time should
 * count. A main-looper heartbeat flushes the newly counted watch time as watch_heartbeat events,
 * split across UTC day segments, and marks a late first frame. reportEnd closes an item once,
 * guarded by ended, after which onMediaItemTransition() starts a new trace, ledger and counters.
 * release() closes the item and detaches from the player and the lifecycle.
 */
package app.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import tv.dalneno.data.TimeSegments;
import tv.dalneno.data.WatchLedger;

public final class PlaybackTracker implements Player.Listener, DefaultLifecycleObserver {
    // Watch time is flushed at least this often while the item is open; TimeSegments splits only
    // spans of up to two minutes.
    public static final long HEARTBEAT_INTERVAL_MS = 30000L;
    // A first frame that comes later than this after the play request is logged with
    // after_timeout.
    public static final long FIRST_FRAME_TIMEOUT_MS = 10000L;

    public final LifecycleOwner owner;
    public final Player player;
    public final OriginProvider originProvider;
    public final Handler handler;
    public final Runnable heartbeatTask;
    public final FirstFrameListener firstFrameListener;
    /**
     * The trace for the current item. Its requestedAt, an elapsedRealtime value, is the base for
     * first_frame_ms and the first-frame timeout, and onMediaItemTransition() replaces it with one
     * that keeps origin and mode.
     */
    public PlayTrace trace;
    /**
     * True until the current item renders its first frame; the heartbeat reads it to pick its
     * delay and to flag the timeout.
     */
    public final AtomicBoolean awaitingFirstFrame;
    /**
     * Holds the current item's position samples and watched time; a new one replaces it on each
     * item transition, so totals never mix items.
     */
    public WatchLedger ledger;
    /**
     * Tracks whether the lifecycle owner is resumed. It feeds the counting flag passed to the
     * ledger and gates the buffer timer.
     */
    public boolean resumed;
    public boolean firstFrameTimedOut;
    public boolean firstFrameRendered;
    /**
     * Set once reportEnd has logged. It makes reportEnd and reportEpisodeComplete return early,
     * stops sampling and buffer timing, and only onMediaItemTransition() clears it.
     */
    public boolean ended;
    /**
     * The player index of the item being reported. originProvider and the duration checks key on
     * it, so it can lag the player's own index until onMediaItemTransition() runs.
     */
    public int mediaIndex;
    /**
     * Counts watch_heartbeat events for the item; a flush that spans several day segments adds one
     * per segment, and playback_end reports the total as last_seq.
     */
    public int heartbeatSeq;
    /**
     * The ledger's watched total already sent in heartbeats. Each flush sends only the difference;
     * for example, a ledger at 95000 with 60000 reported sends 35000.
     */
    public long reportedWatchedMs;
    /**
     * Wall-clock start of the unflushed span. It uses wall time, unlike the other timers, because
     * flushes split the span by UTC day.
     */
    public long segmentStartMs;
    public long bufferMs;
    /**
     * Non-null only while a buffering stall is being timed, and then it holds the stall's
     * elapsedRealtime start.
     */
    public Long bufferStartedAt;
    public int bufferCount;
    public boolean seekUsed;
    /**
     * The last positive duration seen while the player was on mediaIndex; it is used when the live
     * value no longer belongs to this item.
     */
    public long durationMs;

    public PlaybackTracker(LifecycleOwner owner, ExoPlayer player, PlayTrace baseTrace, OriginProvider originProvider) {
        this.owner = owner;
        this.player = player;
        this.originProvider = originProvider;
        handler = new Handler(Looper.getMainLooper());
        trace = baseTrace;
        int currentIndex = player.getCurrentMediaItemIndex();
        // A negative index is clamped to 0, so mediaIndex is never negative.
        mediaIndex = currentIndex >= 0 ? currentIndex : 0;
        ledger = new WatchLedger();
        // Starts resumed only if the owner's state is already at least RESUMED; otherwise
        // onResume() sets it later.
        resumed = owner.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0;
        awaitingFirstFrame = new AtomicBoolean(true);
        segmentStartMs = System.currentTimeMillis();
        // Stored once so removeCallbacks() is handed the same Runnable instance that was posted; a
        // fresh method reference would not match.
        heartbeatTask = this::heartbeat;
        firstFrameListener = new FirstFrameListener(this);
        // Registers for player and lifecycle callbacks; release() undoes both.
        player.addListener(this);
        owner.getLifecycle().addObserver(this);
        // The player keeps the listener so release() can tell whether this tracker still owns that
        // slot before clearing it.
        player.setVideoFrameMetadataListener(firstFrameListener);
        // Takes the first sample before any heartbeat runs, giving the ledger a starting position.
        refreshPosition(this);
        // The heartbeat runs on the main looper; reportEnd removes it and onMediaItemTransition()
        // posts it again.
        handler.post(heartbeatTask);
    }

    /**
     * Feeds the player's current position to sampleWatch. Most callbacks call it first, so the
     * ledger is current before flags change or events are logged.
     */
    public static void refreshPosition(PlaybackTracker tracker) {
        tracker.sampleWatch(((ExoPlayer) tracker.player).getCurrentPosition());
    }

    @Override
    public final void onRenderedFirstFrame() {
        // Logs at most once per media item and never after reportEnd; onMediaItemTransition()
        // clears both flags for the next item.
        if (!firstFrameRendered && !ended) {
            firstFrameRendered = true;
            // Clearing this moves the heartbeat from the timeout cadence to the regular interval
            // after its next run.
            awaitingFirstFrame.set(false);
            // first_frame_ms is elapsedRealtime since trace.requestedAt, e.g. started 10000 and
            // rendered 10450 gives 450.
            logEvent("video_first_frame", MapsKt.mapOf(new Pair("first_frame_ms", Long.valueOf(SystemClock.elapsedRealtime() - trace.requestedAt)), new Pair("after_timeout", Boolean.valueOf(firstFrameTimedOut))));
            // Samples right away, so counting, which needs firstFrameRendered, starts from the
            // rendered frame.
            refreshPosition(this);
        }
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata value) {
    }

    @Override
    public final void onTrackSelectionParametersChanged(TrackSelectionParameters value) {
    }

    @Override
    public final void onCues(List<Cue> cues) {
    }

    @Override
    public final void onTracksChanged(Tracks value) {
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo value) {
    }

    public final void sampleWatch(long watchPositionMs) {
        ExoPlayer exoPlayer = (ExoPlayer) player;
        // Media3 reports an unknown duration as a negative value, so only a positive duration for
        // the tracked index replaces durationMs; a mismatched index keeps the old value.
        if (exoPlayer.getCurrentMediaItemIndex() == mediaIndex && exoPlayer.getDuration() > 0) {
            durationMs = exoPlayer.getDuration();
        }
        // No samples after reportEnd. Time counts only while resumed, past the first frame and
        // isPlaying() holds.
        if (!ended) {
            // Negative positions are clamped to 0 before they reach the ledger.
            ledger.sample(SystemClock.elapsedRealtime(), RangesKt.coerceAtLeast(watchPositionMs, 0L), resumed && firstFrameRendered && player.isPlaying());
        }
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // A play-when-ready change affects both the counting flag and whether a stall is timed, so
        // both are refreshed.
        refreshPosition(this);
        updateBuffering();
        // Reaching the end of the item ends the episode; reportEpisodeComplete does nothing if the
        // item has already ended.
        if (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM) {
            reportEpisodeComplete();
        }
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        int currentIndex = ((ExoPlayer) player).getCurrentMediaItemIndex();
        // Other reasons on the same index are ignored, but a repeat always starts a fresh trace,
        // even for the same item.
        if (currentIndex == mediaIndex && reason != Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT) {
            return;
        }
        // An automatic transition closes the old item as complete; any other reason closes it as
        // episode_switch.
        if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
            // Completion logs episode_complete and then closes the item through reportEnd; either
            // branch leaves ended set before the reset below.
            reportEpisodeComplete();
        } else {
            reportEnd("episode_switch");
        }
        // Updated only after the old item is closed, so its closing events still go to the old
        // trace with the old index in commonParams.
        mediaIndex = currentIndex;
        PlayTrace previousTrace = trace;
        String trigger = reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO ? "autoplay" : "episode_select";
        // The new trace keeps origin and mode and gets a fresh id and a requestedAt of now. The
        // trigger is autoplay only for AUTO, so repeats and every other reason report
        // episode_select.
        trace = new PlayTrace(Analytics.newUuid(), SystemClock.elapsedRealtime(), previousTrace.origin, previousTrace.mode, trigger);
        // Sent through the trace directly, with only the shared parameters, which already use the
        // new index.
        trace.sendEvent("play_request", commonParams());
        // Every per-item counter and flag below is reset, so nothing from the old item leaks into
        // the new item's events.
        ledger = new WatchLedger();
        firstFrameRendered = false;
        awaitingFirstFrame.set(true);
        ended = false;
        heartbeatSeq = 0;
        reportedWatchedMs = 0L;
        durationMs = 0L;
        bufferMs = 0L;
        bufferCount = 0;
        bufferStartedAt = null;
        seekUsed = false;
        firstFrameTimedOut = false;
        segmentStartMs = System.currentTimeMillis();
        refreshPosition(this);
        // Removing first leaves a single pending heartbeat even if one is still queued.
        handler.removeCallbacks(heartbeatTask);
        handler.post(heartbeatTask);
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands value) {
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        refreshPosition(this);
        // Restarting the segment clock when playback starts keeps paused wall time out of the span
        // the next flush spreads watch time over. Stopping flushes at once, so the finished
        // stretch is reported.
        if (isPlaying) {
            segmentStartMs = System.currentTimeMillis();
            return;
        }
        flushWatchSegments();
    }

    /**
     * Adds the open stall to bufferMs and always leaves the timer closed; for example, a stall
     * started at 5000 and stopped at 5800 adds 800. With no open stall it only clears the start.
     */
    public final void stopBufferTimer() {
        Long startedAt = bufferStartedAt;
        if (startedAt != null) {
            bufferMs = bufferMs + (SystemClock.elapsedRealtime() - startedAt.longValue());
        }
        bufferStartedAt = null;
    }

    // Times buffering only while the first frame is shown, the screen is resumed and playback wants to play.
    public final void updateBuffering() {
        if (!ended && firstFrameRendered && resumed) {
            ExoPlayer exoPlayer = (ExoPlayer) player;
            if (exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
                // A stall is counted once, when it opens; later calls during the same stall keep
                // its start time.
                if (bufferStartedAt == null) {
                    bufferStartedAt = Long.valueOf(SystemClock.elapsedRealtime());
                    bufferCount++;
                }
                return;
            }
        }
        // Any other case closes the open stall, including a pause, an ended item, a missing first
        // frame or a screen that is not resumed.
        stopBufferTimer();
    }

    @Override
    public final void onResume(LifecycleOwner lifecycleOwner) {
        // Set before sampling, so the sample and the buffer check both see the resumed state.
        resumed = true;
        refreshPosition(this);
        updateBuffering();
    }

    @Override
    public final void onVideoSizeChanged(VideoSize value) {
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
    }

    @Override
    public final void onMetadata(Metadata value) {
    }

    @Override
    public final void onIsLoadingChanged(boolean value) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int value) {
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        refreshPosition(this);
        updateBuffering();
        // STATE_ENDED ends the episode; repeats are absorbed by the ended guard.
        if (state == Player.STATE_ENDED) {
            reportEpisodeComplete();
        }
    }

    @Override
    public final void onCreate(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onRepeatModeChanged(int value) {
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        String errorCodeName;
        int code = error.errorCode;
        // Maps the error code to its constant name so that reports carry readable names; codes not
        // listed fall to the default.
        switch (code) {
            case PlaybackException.ERROR_CODE_DISCONNECTED:
                errorCodeName = "ERROR_CODE_DISCONNECTED";
                break;
            case PlaybackException.ERROR_CODE_NOT_SUPPORTED:
                errorCodeName = "ERROR_CODE_NOT_SUPPORTED";
                break;
            case PlaybackException.ERROR_CODE_PERMISSION_DENIED:
                errorCodeName = "ERROR_CODE_PERMISSION_DENIED";
                break;
            case PlaybackException.ERROR_CODE_BAD_VALUE:
                errorCodeName = "ERROR_CODE_BAD_VALUE";
                break;
            case PlaybackException.ERROR_CODE_INVALID_STATE:
                errorCodeName = "ERROR_CODE_INVALID_STATE";
                break;
            case PlaybackException.ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED:
                errorCodeName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                break;
            case PlaybackException.ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED:
                errorCodeName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                break;
            case PlaybackException.ERROR_CODE_CONTENT_ALREADY_PLAYING:
                errorCodeName = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                break;
            case PlaybackException.ERROR_CODE_END_OF_PLAYLIST:
                errorCodeName = "ERROR_CODE_END_OF_PLAYLIST";
                break;
            case PlaybackException.ERROR_CODE_SETUP_REQUIRED:
                errorCodeName = "ERROR_CODE_SETUP_REQUIRED";
                break;
            case PlaybackException.ERROR_CODE_SKIP_LIMIT_REACHED:
                errorCodeName = "ERROR_CODE_SKIP_LIMIT_REACHED";
                break;
            case PlaybackException.ERROR_CODE_NOT_AVAILABLE_IN_REGION:
                errorCodeName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                break;
            case PlaybackException.ERROR_CODE_PARENTAL_CONTROL_RESTRICTED:
                errorCodeName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                break;
            case PlaybackException.ERROR_CODE_CONCURRENT_STREAM_LIMIT:
                errorCodeName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                break;
            case PlaybackException.ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED:
                errorCodeName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                break;
            case PlaybackException.ERROR_CODE_AUTHENTICATION_EXPIRED:
                errorCodeName = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                break;
            case PlaybackException.ERROR_CODE_UNSPECIFIED:
                errorCodeName = "ERROR_CODE_UNSPECIFIED";
                break;
            case PlaybackException.ERROR_CODE_REMOTE_ERROR:
                errorCodeName = "ERROR_CODE_REMOTE_ERROR";
                break;
            case PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW:
                errorCodeName = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                break;
            case PlaybackException.ERROR_CODE_TIMEOUT:
                errorCodeName = "ERROR_CODE_TIMEOUT";
                break;
            case PlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK:
                errorCodeName = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                break;
            case PlaybackException.ERROR_CODE_IO_UNSPECIFIED:
                errorCodeName = "ERROR_CODE_IO_UNSPECIFIED";
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                errorCodeName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                break;
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                errorCodeName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                break;
            case PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE:
                errorCodeName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                break;
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                errorCodeName = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                break;
            case PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND:
                errorCodeName = "ERROR_CODE_IO_FILE_NOT_FOUND";
                break;
            case PlaybackException.ERROR_CODE_IO_NO_PERMISSION:
                errorCodeName = "ERROR_CODE_IO_NO_PERMISSION";
                break;
            case PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED:
                errorCodeName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                break;
            case PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE:
                errorCodeName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED:
                errorCodeName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                errorCodeName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                break;
            case PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED:
                errorCodeName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                break;
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED:
                errorCodeName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                break;
            case PlaybackException.ERROR_CODE_DECODER_INIT_FAILED:
                errorCodeName = "ERROR_CODE_DECODER_INIT_FAILED";
                break;
            case PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED:
                errorCodeName = "ERROR_CODE_DECODER_QUERY_FAILED";
                break;
            case PlaybackException.ERROR_CODE_DECODING_FAILED:
                errorCodeName = "ERROR_CODE_DECODING_FAILED";
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES:
                errorCodeName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                break;
            case PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED:
                errorCodeName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                break;
            case PlaybackException.ERROR_CODE_DECODING_RESOURCES_RECLAIMED:
                errorCodeName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED:
                errorCodeName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED:
                errorCodeName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED:
                errorCodeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                break;
            case PlaybackException.ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED:
                errorCodeName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                break;
            case PlaybackException.ERROR_CODE_DRM_UNSPECIFIED:
                errorCodeName = "ERROR_CODE_DRM_UNSPECIFIED";
                break;
            case PlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED:
                errorCodeName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                break;
            case PlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED:
                errorCodeName = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                break;
            case PlaybackException.ERROR_CODE_DRM_CONTENT_ERROR:
                errorCodeName = "ERROR_CODE_DRM_CONTENT_ERROR";
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED:
                errorCodeName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                break;
            case PlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION:
                errorCodeName = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                break;
            case PlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR:
                errorCodeName = "ERROR_CODE_DRM_SYSTEM_ERROR";
                break;
            case PlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED:
                errorCodeName = "ERROR_CODE_DRM_DEVICE_REVOKED";
                break;
            case PlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED:
                errorCodeName = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                break;
            default:
                // Codes at or above CUSTOM_ERROR_CODE_BASE are app-defined in Media3 and are
                // reported only as custom error code; any other unlisted code is reported as
                // invalid error code.
                errorCodeName = code >= PlaybackException.CUSTOM_ERROR_CODE_BASE ? "custom error code" : "invalid error code";
                break;
        }
        Pair[] params = new Pair[2];
        params[0] = new Pair("error_code", errorCodeName);
        // Errors before the first frame are attributed to the prepare stage, and later ones to
        // playback.
        params[1] = new Pair("stage", firstFrameRendered ? "playback" : "prepare");
        logEvent("playback_error", MapsKt.mapOf(params));
        // Closes the item, so later callbacks log nothing until onMediaItemTransition() starts
        // another item.
        reportEnd("error");
    }

    public final void release(String reason) {
        // Closes the item while the listeners are still attached, then detaches. A second call
        // logs nothing, because reportEnd returns once ended is set.
        reportEnd(reason);
        if (player instanceof ExoPlayer) {
            // Clears the listener only if the player still holds this tracker's listener, leaving any
            // newer listener in place.
            ((ExoPlayer) player).clearVideoFrameMetadataListener(firstFrameListener);
        }
        ((ExoPlayer) player).removeListener(this);
        // No pending heartbeat remains at this point, since reportEnd removes it whenever it sets
        // ended.
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Samples the position before the jump, so watch time up to that point is recorded before
        // the ledger moves.
        sampleWatch(oldPosition.positionMs);
        if (reason == Player.DISCONTINUITY_REASON_SEEK || reason == Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
            // Once set, seekUsed stays true for the rest of the item and is reported in
            // episode_complete and playback_end.
            seekUsed = true;
        }
        // An automatic transition is treated as a natural end.
        ledger.resetPosition(SystemClock.elapsedRealtime(), RangesKt.coerceAtLeast(newPosition.positionMs, 0L), resumed && firstFrameRendered && player.isPlaying());
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            reportEpisodeComplete();
        }
    }

    public final void reportEpisodeComplete() {
        // One completion per item, even if the play-when-ready, state and discontinuity callbacks
        // all report the end.
        if (ended) {
            return;
        }
        // Sampled first, so coverage_ms and coverage_intervals include playback up to the end.
        refreshPosition(this);
        logEvent("episode_complete", MapsKt.mapOf(new Pair("completion_type", "natural"), new Pair("seek_used", Boolean.valueOf(seekUsed)), new Pair("coverage_ms", ledger.coverage()), new Pair("duration_ms", Long.valueOf(durationMs)), new Pair("coverage_intervals", ledger.ranges())));
        // reportEnd then logs buffer_summary and playback_end with reason natural_end and sets
        // ended.
        reportEnd("natural_end");
    }

    /**
     * Merges the shared parameters with the event's own. On a repeated key the event's value wins,
     * as with the duration_ms passed by episode_complete and playback_end.
     */
    public final void logEvent(String eventName, Map map) {
        // Events go to the current trace, so once onMediaItemTransition() swaps it, they are filed
        // under the new item.
        trace.sendEvent(eventName, MapsKt.plus(commonParams(), map));
    }

    @Override
    public final void onDestroy(LifecycleOwner lifecycleOwner) {
        // The owner's destruction closes the item with reason destroy and detaches the tracker.
        release("destroy");
    }

    @Override
    public final void onStart(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onStop(LifecycleOwner lifecycleOwner) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes value) {
    }

    @Override
    public final void onEvents(Player eventPlayer, Player.Events value) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean value) {
    }

    @Override
    public final void onPause(LifecycleOwner lifecycleOwner) {
        // Samples before resumed is cleared, so this last sample still carries the counting flag
        // as it was; the reset that follows turns counting off.
        refreshPosition(this);
        resumed = false;
        ledger.resetPosition(SystemClock.elapsedRealtime(), ((ExoPlayer) player).getCurrentPosition(), false);
        stopBufferTimer();
        // Pausing flushes at once, so watch time gained while resumed is sent before the screen
        // goes away.
        flushWatchSegments();
    }

    public final void reportEnd(String reason) {
        if (ended) {
            return;
        }
        // Runs while ended is still false, since sampleWatch ignores samples once ended is set;
        // setting ended last keeps this final sample.
        refreshPosition(this);
        stopBufferTimer();
        flushWatchSegments();
        // buffer_summary goes out before playback_end, and both go through the trace that is still
        // current.
        logEvent("buffer_summary", MapsKt.mapOf(new Pair("buffer_count", Integer.valueOf(bufferCount)), new Pair("buffer_ms", Long.valueOf(bufferMs))));
        logEvent("playback_end", MapsKt.mapOf(new Pair("reason", reason), new Pair("first_frame", Boolean.valueOf(firstFrameRendered)), new Pair("last_seq", Integer.valueOf(heartbeatSeq)), new Pair("watched_ms_summary", ledger.getWatchedMs()), new Pair("coverage_ms", ledger.coverage()), new Pair("seek_used", Boolean.valueOf(seekUsed)), new Pair("duration_ms", Long.valueOf(durationMs)), new Pair("coverage_intervals", ledger.ranges())));
        ended = true;
        // Stops heartbeats for this item; onMediaItemTransition() restarts them.
        handler.removeCallbacks(heartbeatTask);
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onAudioSessionIdChanged(int value) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters value) {
    }

    /**
     * Builds the shared parameters from the origin map for mediaIndex plus screen (home for
     * preview mode, otherwise player), duration_ms and a fixed measurement version. These three
     * override origin keys of the same name.
     */
    public final Map commonParams() {
        Map origin = (Map) originProvider.invoke(Integer.valueOf(mediaIndex));
        Pair[] params = new Pair[3];
        params[0] = new Pair("screen", Intrinsics.areEqual(trace.mode, "preview") ? "home" : "player");
        ExoPlayer exoPlayer = (ExoPlayer) player;
        // Prefers the live duration while the player is still on mediaIndex; otherwise it uses the
        // stored durationMs, which is 0 if no duration was seen.
        params[1] = new Pair("duration_ms", Long.valueOf(exoPlayer.getCurrentMediaItemIndex() == mediaIndex && exoPlayer.getDuration() > 0 ? exoPlayer.getDuration() : durationMs));
        params[2] = new Pair("activation_measurement_version", Integer.valueOf(1));
        return MapsKt.plus(origin, MapsKt.mapOf(params));
    }

    // Splits the watch time gained since the last flush across the UTC day segments it covers.
    public final void flushWatchSegments() {
        long currentTimeMillis = System.currentTimeMillis();
        long watchedMs = ledger.getWatchedMs() - reportedWatchedMs;
        List<Pair> daySegments = TimeSegments.INSTANCE.utc(segmentStartMs, currentTimeMillis);
        // With nothing new to report, the markers still move forward, so the idle span is dropped
        // rather than merged into the next flush.
        if (watchedMs <= 0) {
            reportedWatchedMs = ledger.getWatchedMs();
            segmentStartMs = currentTimeMillis;
            return;
        }
        List segments = daySegments;
        // When utc returns no segments, the whole span becomes one segment and clock_anomaly is
        // reported true for it.
        if (daySegments.isEmpty()) {
            segments = CollectionsKt.listOf(new Pair(Long.valueOf(segmentStartMs), Long.valueOf(currentTimeMillis)));
        }
        int lastIndex = CollectionsKt.getLastIndex(segments);
        int index = 0;
        long remaining = watchedMs;
        for (Object item : segments) {
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Pair segment = (Pair) item;
            long segmentStart = ((Number) segment.getFirst()).longValue();
            long segmentEnd = ((Number) segment.getSecond()).longValue();
            // Segments before the last get a share in proportion to their length, and the last
            // gets the remainder, so the shares add up to watchedMs. For example, a span from 1000
            // to 121000 with 90000 watched and segments 1000 to 31000 and 31000 to 121000 gives
            // 30000*90000/120000 = 22500, then 67500. The divisor is at least 1, so a zero-length
            // span cannot divide by zero.
            long segmentWatchedMs = index == lastIndex ? remaining : ((segmentEnd - segmentStart) * watchedMs) / RangesKt.coerceAtLeast(currentTimeMillis - segmentStartMs, 1L);
            remaining -= segmentWatchedMs;
            // Each segment becomes its own watch_heartbeat with the next seq; position_ms and
            // speed are read at flush time and repeated in every segment.
            heartbeatSeq++;
            ExoPlayer exoPlayer = (ExoPlayer) player;
            logEvent("watch_heartbeat", MapsKt.mapOf(new Pair("seq", Integer.valueOf(heartbeatSeq)), new Pair("watched_ms", Long.valueOf(segmentWatchedMs)), new Pair("segment_start_ms", Long.valueOf(segmentStart)), new Pair("segment_end_ms", Long.valueOf(segmentEnd)), new Pair("business_date", TimeSegments.INSTANCE.day(segmentStart)), new Pair("clock_anomaly", Boolean.valueOf(daySegments.isEmpty())), new Pair("position_ms", Long.valueOf(exoPlayer.getCurrentPosition())), new Pair("speed", Float.valueOf(exoPlayer.getPlaybackParameters().speed))));
            index = nextIndex;
        }
        // The markers move only after every segment is logged, so the next flush starts where this
        // one ended.
        reportedWatchedMs = ledger.getWatchedMs();
        segmentStartMs = currentTimeMillis;
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean value) {
    }

    // The heartbeat task: samples the position, flushes the watch time gained since the last
    // flush and posts itself again. reportEnd removes it.
    public final void heartbeat() {
        // For example, a requestedAt of 2000 and a run at 12000 give 10000, which meets the
        // timeout and sets firstFrameTimedOut; the flag is later sent with video_first_frame.
        if (awaitingFirstFrame.get() && SystemClock.elapsedRealtime() - trace.requestedAt >= FIRST_FRAME_TIMEOUT_MS) {
            firstFrameTimedOut = true;
        }
        refreshPosition(this);
        flushWatchSegments();
        // While the first frame is awaited the next run comes at the timeout, so the flag is set on
        // time.
        handler.postDelayed(heartbeatTask, awaitingFirstFrame.get() ? FIRST_FRAME_TIMEOUT_MS : HEARTBEAT_INTERVAL_MS);
    }
}
