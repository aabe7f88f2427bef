package app.feed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.dalneno.data.TimeSegments;
import tv.dalneno.data.WatchLedger;

public final class VideoPlayerView implements U.V_2, androidx.lifecycle.e_2 {
    public final androidx.lifecycle.w_2 owner;
    public final U.X_2 player;
    public final d2.l_2 originProvider;
    public final Handler handler;
    public final j.f_2 heartbeatTask;
    public final FirstFrameListener firstFrameListener;
    public PlayTrace trace;
    public final AtomicBoolean awaitingFirstFrame;
    public WatchLedger ledger;
    public boolean resumed;
    public boolean firstFrameTimedOut;
    public boolean firstFrameRendered;
    public boolean ended;
    public int mediaIndex;
    public int heartbeatSeq;
    public long reportedWatchedMs;
    public long segmentStartMs;
    public long bufferMs;
    public Long bufferStartedAt;
    public int bufferCount;
    public boolean seekUsed;
    public long durationMs;

    public VideoPlayerView(androidx.lifecycle.w_2 owner, d0.I_2 player, PlayTrace baseTrace, OriginProvider originProvider) {
        this.owner = owner;
        this.player = player;
        this.originProvider = originProvider;
        handler = new Handler(Looper.getMainLooper());
        trace = baseTrace;
        int u = player.u();
        // A negative u() is clamped to 0, so mediaIndex is never negative.
        mediaIndex = u >= 0 ? u : 0;
        ledger = new WatchLedger();
        // Starts resumed only if the owner's state is already at least RESUMED; otherwise a() sets
        // it later.
        resumed = owner.o().d.compareTo(androidx.lifecycle.o_2.RESUMED) >= 0;
        awaitingFirstFrame = new AtomicBoolean(true);
        // Segment bounds use wall-clock time so flushWatchSegments can cut them at UTC day edges;
        // durations elsewhere use elapsedRealtime.
        segmentStartMs = System.currentTimeMillis();
        heartbeatTask = new j.f_2(10, this);
        firstFrameListener = new FirstFrameListener(this);
        // Registers with both player and lifecycle; release() undoes both.
        player.l.a(this);
        owner.o().a(this);
        player.d0();
        // The listener is kept in c0 so release() can tell whether it still owns that slot before
        // clearing it.
        player.c0 = firstFrameListener;
        d0.k0_2 message = player.o(player.y);
        message.e(7);
        message.d(firstFrameListener);
        message.c();
        // Takes a first sample so the ledger has a starting point before any heartbeat.
        refreshPosition(this);
        // The heartbeat runs on the main looper; reportEnd removes it and K() posts it again.
        handler.post(heartbeatTask);
    }

    public static void refreshPosition(VideoPlayerView view) {
        view.sampleWatch(((d0.I_2) view.player).w());
    }

    @Override
    public final void A() {
        // Logs at most once per media item and never after reportEnd; K() clears both flags for
        // the next item.
        if (!firstFrameRendered && !ended) {
            firstFrameRendered = true;
            awaitingFirstFrame.set(false);
            // first_frame_ms is elapsedRealtime since trace.startedAt, e.g. started 10000 and
            // rendered 10450 gives 450.
            logEvent("video_first_frame", T1.j_2.v0(new S1.b_2("first_frame_ms", Long.valueOf(SystemClock.elapsedRealtime() - trace.startedAt)), new S1.b_2("after_timeout", Boolean.valueOf(firstFrameTimedOut))));
            refreshPosition(this);
        }
    }

    @Override
    public final void B(U.K_2 value) {
    }

    @Override
    public final void C(U.h0_2 value) {
    }

    @Override
    public final void D(List cues) {
    }

    @Override
    public final void E(U.j0_2 value) {
    }

    @Override
    public final void F(d0.p_2 error) {
    }

    @Override
    public final void G(U.l_2 value) {
    }

    public final void sampleWatch(long watchPositionMs) {
        d0.I_2 exoPlayer = (d0.I_2) player;
        // Duration is taken only while the player is still on mediaIndex and reports a positive
        // value, so a later item's length never overwrites this one's.
        if (exoPlayer.u() == mediaIndex && exoPlayer.B() > 0) {
            durationMs = exoPlayer.B();
        }
        // No samples after reportEnd. Time counts only while resumed, past the first frame and g()
        // holds.
        if (!ended) {
            ledger.sample(SystemClock.elapsedRealtime(), com.bumptech.glide.d_2.k(watchPositionMs, 0L), resumed && firstFrameRendered && ((U.g_2) player).g());
        }
    }

    @Override
    public final void I(int value, boolean flag) {
    }

    @Override
    public final void J(int reason, boolean playWhenReady) {
        refreshPosition(this);
        updateBuffering();
        // Reason 5 ends the episode; reportEpisodeComplete does nothing if the item has already
        // ended.
        if (reason == 5) {
            reportEpisodeComplete();
        }
    }

    @Override
    public final void K(U.H_2 mediaItem, int reason) {
        int u = ((d0.I_2) player).u();
        // Other reasons on the same index are ignored, but reason 0 always starts a fresh trace,
        // even for the same item.
        if (u == mediaIndex && reason != 0) {
            return;
        }
        // Reason 1 closes the old item as complete; any other reason closes it as episode_switch.
        if (reason == 1) {
            reportEpisodeComplete();
        } else {
            reportEnd("episode_switch");
        }
        // Must change before the new trace logs, since commonParams looks up origin by mediaIndex.
        mediaIndex = u;
        PlayTrace playTrace = trace;
        String str = reason == 1 ? "autoplay" : "episode_select";
        // The new trace keeps origin and mode, and its start time is the base for the next
        // first_frame_ms.
        trace = new PlayTrace(Analytics.newUuid(), SystemClock.elapsedRealtime(), playTrace.origin, playTrace.mode, str);
        trace.track("play_request", commonParams());
        ledger = new WatchLedger();
        firstFrameRendered = false;
        awaitingFirstFrame.set(true);
        // Clearing ended reopens reporting, which reportEnd had closed for the previous item.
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
        Handler handler = this.handler;
        j.f_2 task = heartbeatTask;
        // Restarts the heartbeat that reportEnd stopped, and avoids queueing a second copy.
        handler.removeCallbacks(task);
        handler.post(task);
    }

    @Override
    public final void L(U.T_2 value) {
    }

    @Override
    public final void M(boolean isPlaying) {
        refreshPosition(this);
        // Playing only opens a new wall-clock segment; stopping flushes the watch time gained so
        // far.
        if (isPlaying) {
            segmentStartMs = System.currentTimeMillis();
            return;
        }
        flushWatchSegments();
    }

    public final void stopBufferTimer() {
        Long startedAt = bufferStartedAt;
        // Adds the open interval to bufferMs; bufferMs is unchanged when no interval is open.
        if (startedAt != null) {
            long longValue = startedAt.longValue();
            bufferMs = bufferMs + (SystemClock.elapsedRealtime() - longValue);
        }
        bufferStartedAt = null;
    }

    // Times buffering only while the first frame is shown, the screen is resumed and playback wants to play.
    public final void updateBuffering() {
        if (!ended && firstFrameRendered && resumed) {
            d0.I_2 exoPlayer = (d0.I_2) player;
            if (exoPlayer.C() && exoPlayer.E() == 2) {
                // bufferCount counts stalls, not calls: it rises only when a new interval opens.
                if (bufferStartedAt == null) {
                    bufferStartedAt = Long.valueOf(SystemClock.elapsedRealtime());
                    bufferCount++;
                }
                return;
            }
        }
        stopBufferTimer();
    }

    @Override
    public final void a(androidx.lifecycle.w_2 lifecycleOwner) {
        resumed = true;
        refreshPosition(this);
        updateBuffering();
    }

    @Override
    public final void b(U.m0_2 value) {
    }

    @Override
    public final void c(W.c_2 cueGroup) {
    }

    @Override
    public final void d(U.M_2 value) {
    }

    @Override
    public final void e(boolean value) {
    }

    @Override
    public final void f(int value) {
    }

    @Override
    public final void g(int state) {
        refreshPosition(this);
        updateBuffering();
        // State 4 ends the episode; repeats are absorbed by the ended guard.
        if (state == 4) {
            reportEpisodeComplete();
        }
    }

    @Override
    public final void h(androidx.lifecycle.w_2 lifecycleOwner) {
    }

    @Override
    public final void i(int value) {
    }

    @Override
    public final void j(d0.p_2 error) {
        String str;
        int code = error.m;
        switch (code) {
            case -100:
                str = "ERROR_CODE_DISCONNECTED";
                break;
            case -6:
                str = "ERROR_CODE_NOT_SUPPORTED";
                break;
            case -4:
                str = "ERROR_CODE_PERMISSION_DENIED";
                break;
            case -3:
                str = "ERROR_CODE_BAD_VALUE";
                break;
            case -2:
                str = "ERROR_CODE_INVALID_STATE";
                break;
            case 7000:
                str = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                break;
            case 7001:
                str = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                break;
            case -110:
                str = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                break;
            case -109:
                str = "ERROR_CODE_END_OF_PLAYLIST";
                break;
            case -108:
                str = "ERROR_CODE_SETUP_REQUIRED";
                break;
            case -107:
                str = "ERROR_CODE_SKIP_LIMIT_REACHED";
                break;
            case -106:
                str = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                break;
            case -105:
                str = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                break;
            case -104:
                str = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                break;
            case -103:
                str = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                break;
            case -102:
                str = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                break;
            case 1000:
                str = "ERROR_CODE_UNSPECIFIED";
                break;
            case 1001:
                str = "ERROR_CODE_REMOTE_ERROR";
                break;
            case 1002:
                str = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                break;
            case 1003:
                str = "ERROR_CODE_TIMEOUT";
                break;
            case 1004:
                str = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                break;
            case 2000:
                str = "ERROR_CODE_IO_UNSPECIFIED";
                break;
            case 2001:
                str = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                break;
            case 2002:
                str = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                break;
            case 2003:
                str = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                break;
            case 2004:
                str = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                break;
            case 2005:
                str = "ERROR_CODE_IO_FILE_NOT_FOUND";
                break;
            case 2006:
                str = "ERROR_CODE_IO_NO_PERMISSION";
                break;
            case 2007:
                str = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                break;
            case 2008:
                str = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                break;
            case 3001:
                str = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                break;
            case 3002:
                str = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                break;
            case 3003:
                str = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                break;
            case 3004:
                str = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                break;
            case 4001:
                str = "ERROR_CODE_DECODER_INIT_FAILED";
                break;
            case 4002:
                str = "ERROR_CODE_DECODER_QUERY_FAILED";
                break;
            case 4003:
                str = "ERROR_CODE_DECODING_FAILED";
                break;
            case 4004:
                str = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                break;
            case 4005:
                str = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                break;
            case 4006:
                str = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                break;
            case 5001:
                str = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                break;
            case 5002:
                str = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                break;
            case 5003:
                str = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                break;
            case 5004:
                str = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                break;
            case 6000:
                str = "ERROR_CODE_DRM_UNSPECIFIED";
                break;
            case 6001:
                str = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                break;
            case 6002:
                str = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                break;
            case 6003:
                str = "ERROR_CODE_DRM_CONTENT_ERROR";
                break;
            case 6004:
                str = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                break;
            case 6005:
                str = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                break;
            case 6006:
                str = "ERROR_CODE_DRM_SYSTEM_ERROR";
                break;
            case 6007:
                str = "ERROR_CODE_DRM_DEVICE_REVOKED";
                break;
            case 6008:
                str = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                break;
            default:
                // Codes of 1000000 and above are reported as custom; any other unlisted code is
                // reported as invalid.
                str = code >= 1000000 ? "custom error code" : "invalid error code";
                break;
        }
        S1.b_2[] pair = new S1.b_2[2];
        pair[0] = new S1.b_2("error_code", str);
        // A stage of "prepare" means the error came before the first frame.
        pair[1] = new S1.b_2("stage", firstFrameRendered ? "playback" : "prepare");
        logEvent("playback_error", T1.j_2.v0(pair));
        // Closes the item, so later callbacks log nothing until K() starts another item.
        reportEnd("error");
    }

    public final void release(String reason) {
        // The final summaries are logged first, while the player is still attached.
        reportEnd(reason);
        if (player instanceof ExoPlayer) {
            d0.I_2 exoPlayer = (d0.I_2) player;
            exoPlayer.d0();
            // Clears the listener message only if c0 still holds this view's listener, leaving any
            // newer listener in place.
            if (exoPlayer.c0 == firstFrameListener) {
                d0.k0_2 message = exoPlayer.o(exoPlayer.y);
                message.e(7);
                message.d(null);
                message.c();
            }
        }
        ((d0.I_2) player).O(this);
        owner.o().b(this);
    }

    @Override
    public final void l(int reason, U.W_2 oldPosition, U.W_2 newPosition) {
        // Samples at the old position before resetting, so the jump itself never counts as watched
        // time.
        sampleWatch(oldPosition.f);
        if (reason == 1 || reason == 2) {
            seekUsed = true;
        }
        // Reason 0 is treated as a natural end.
        ledger.resetPosition(SystemClock.elapsedRealtime(), com.bumptech.glide.d_2.k(newPosition.f, 0L), resumed && firstFrameRendered && ((U.g_2) player).g());
        if (reason == 0) {
            reportEpisodeComplete();
        }
    }

    public final void reportEpisodeComplete() {
        // One completion per item, even if J, g and l all report the end.
        if (ended) {
            return;
        }
        refreshPosition(this);
        logEvent("episode_complete", T1.j_2.v0(new S1.b_2("completion_type", "natural"), new S1.b_2("seek_used", Boolean.valueOf(seekUsed)), new S1.b_2("coverage_ms", ledger.coverage()), new S1.b_2("duration_ms", Long.valueOf(durationMs)), new S1.b_2("coverage_intervals", ledger.ranges())));
        reportEnd("natural_end");
    }

    public final void logEvent(String eventName, Map map) {
        // Events go to the current trace, so once K() swaps it, they are filed under the new item.
        trace.track(eventName, T1.j_2.w0(commonParams(), map));
    }

    @Override
    public final void onDestroy(androidx.lifecycle.w_2 lifecycleOwner) {
        release("destroy");
    }

    @Override
    public final void onStart(androidx.lifecycle.w_2 lifecycleOwner) {
    }

    @Override
    public final void onStop(androidx.lifecycle.w_2 lifecycleOwner) {
    }

    @Override
    public final void p(U.e_2 value) {
    }

    @Override
    public final void q(U.U_2 value) {
    }

    @Override
    public final void r(boolean value) {
    }

    @Override
    public final void s(androidx.lifecycle.w_2 lifecycleOwner) {
        // Samples while still resumed so time up to the pause counts, then resets with false so
        // paused time does not.
        refreshPosition(this);
        resumed = false;
        ledger.resetPosition(SystemClock.elapsedRealtime(), ((d0.I_2) player).w(), false);
        stopBufferTimer();
        flushWatchSegments();
    }

    public final void reportEnd(String reason) {
        if (ended) {
            return;
        }
        // The order matters: sampleWatch ignores calls once ended is set, and the summaries must
        // include the last stretch and open buffer.
        refreshPosition(this);
        stopBufferTimer();
        flushWatchSegments();
        logEvent("buffer_summary", T1.j_2.v0(new S1.b_2("buffer_count", Integer.valueOf(bufferCount)), new S1.b_2("buffer_ms", Long.valueOf(bufferMs))));
        logEvent("playback_end", T1.j_2.v0(new S1.b_2("reason", reason), new S1.b_2("first_frame", Boolean.valueOf(firstFrameRendered)), new S1.b_2("last_seq", Integer.valueOf(heartbeatSeq)), new S1.b_2("watched_ms_summary", ledger.getWatchedMs()), new S1.b_2("coverage_ms", ledger.coverage()), new S1.b_2("seek_used", Boolean.valueOf(seekUsed)), new S1.b_2("duration_ms", Long.valueOf(durationMs)), new S1.b_2("coverage_intervals", ledger.ranges())));
        ended = true;
        // Stops heartbeats for this item; K() restarts them.
        handler.removeCallbacks(heartbeatTask);
    }

    @Override
    public final void u(int width, int height) {
    }

    @Override
    public final void v(int value) {
    }

    @Override
    public final void w(U.Q_2 value) {
    }

    public final LinkedHashMap commonParams() {
        Map origin = (Map) originProvider.f(Integer.valueOf(mediaIndex));
        S1.b_2[] pair = new S1.b_2[3];
        // The screen is "home" only when trace.mode equals "preview".
        pair[0] = new S1.b_2("screen", T1.w_2.b(trace.mode, "preview") ? "home" : "player");
        d0.I_2 exoPlayer = (d0.I_2) player;
        // Prefers the player's live duration when it is still on mediaIndex, otherwise the cached
        // durationMs.
        pair[1] = new S1.b_2("duration_ms", Long.valueOf(exoPlayer.u() == mediaIndex && exoPlayer.B() > 0 ? exoPlayer.B() : durationMs));
        pair[2] = new S1.b_2("activation_measurement_version", Integer.valueOf(1));
        return T1.j_2.w0(origin, T1.j_2.v0(pair));
    }

    // Splits the watch time gained since the last flush across the UTC day segments it covers.
    public final void flushWatchSegments() {
        long currentTimeMillis = System.currentTimeMillis();
        // Only the gain since the last flush counts, e.g. ledger 30000 with 18000 reported gives
        // 12000.
        long watchedMs = ledger.getWatchedMs() - reportedWatchedMs;
        List<S1.b_2> utc = TimeSegments.INSTANCE.utc(segmentStartMs, currentTimeMillis);
        // With no new watch time, nothing is logged, but both marks still advance.
        if (watchedMs <= 0) {
            reportedWatchedMs = ledger.getWatchedMs();
            segmentStartMs = currentTimeMillis;
            return;
        }
        List segments = utc;
        // An empty split means the clock ran oddly; the whole window becomes one segment, and
        // clock_anomaly is set on its event.
        if (utc.isEmpty()) {
            segments = com.bumptech.glide.d_2.L(new S1.b_2(Long.valueOf(segmentStartMs), Long.valueOf(currentTimeMillis)));
        }
        int lastIndex = com.bumptech.glide.d_2.B(segments);
        int i = 0;
        long remaining = watchedMs;
        for (Object obj : segments) {
            int i2 = i + 1;
            if (i < 0) {
                com.bumptech.glide.d_2.i0();
                throw null;
            }
            S1.b_2 segment = (S1.b_2) obj;
            long longValue = ((Number) segment.m).longValue();
            long longValue2 = ((Number) segment.n).longValue();
            // Splits watch time by each segment's share of the window, and the last segment takes
            // the remainder so the parts add up exactly. E.g. 5000 ms over segments of 2000 and
            // 4000 gives 1666 and 3334.
            long segmentWatchedMs = i == lastIndex ? remaining : ((longValue2 - longValue) * watchedMs) / com.bumptech.glide.d_2.k(currentTimeMillis - segmentStartMs, 1L);
            remaining -= segmentWatchedMs;
            // Each segment uses its own seq, and reportEnd reports the last one as last_seq.
            heartbeatSeq++;
            d0.I_2 exoPlayer = (d0.I_2) player;
            logEvent("watch_heartbeat", T1.j_2.v0(new S1.b_2("seq", Integer.valueOf(heartbeatSeq)), new S1.b_2("watched_ms", Long.valueOf(segmentWatchedMs)), new S1.b_2("segment_start_ms", Long.valueOf(longValue)), new S1.b_2("segment_end_ms", Long.valueOf(longValue2)), new S1.b_2("business_date", TimeSegments.INSTANCE.day(longValue)), new S1.b_2("clock_anomaly", Boolean.valueOf(utc.isEmpty())), new S1.b_2("position_ms", Long.valueOf(exoPlayer.w())), new S1.b_2("speed", Float.valueOf(exoPlayer.D().a))));
            i = i2;
        }
        // The marks move only after all segments have been logged.
        reportedWatchedMs = ledger.getWatchedMs();
        segmentStartMs = currentTimeMillis;
    }

    @Override
    public final void z(boolean value) {
    }
}
