package app.feed;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import tv.dalneno.data.Episode;
import tv.dalneno.data.ModelsKt;
import tv.dalneno.data.SubtitleTrack;
import tv.dalneno.mobile.MainActivity;

/**
 * Owns one playback thread, the cache-backed media source setup and one player. After released is
 * set, reset and stop do nothing.
 */
public final class MobilePlaybackManager {

    public final a0.q_2 httpDataSource;
    public final l0.f_2 transport;
    public final b0.w_2 cache;
    public volatile String currentVideoId;
    public boolean playWhenReady;
    public final n0.p_2 exoPlayer;
    public final HandlerThread playbackThread;
    public final k0.o_2 mediaSourceFactory;
    public final LinkedHashMap pendingEpisodes;
    public volatile boolean playing;
    public boolean prepared;
    public volatile boolean released;
    public final d0.I_2 player;
    public long positionMs;
    public volatile String mediaUrl;
    public String selectedLanguage;
    public Map selectedTracks;
    public boolean stopped;
    public final ConcurrentHashMap urlKeys;
    public final v1.f_2 waitQueue;
    public final Context context;
    public volatile boolean loading;
    public boolean hasPosition;

    public MobilePlaybackManager(MainActivity context, b0.w_2 cache) {
        T1.w_2.m(context, "context");
        T1.w_2.m(cache, "cache");
        this.context = context;
        this.cache = cache;
        HandlerThread handlerThread = new HandlerThread("mobile-playback");
        // The thread must be started before getLooper is called, or no looper is returned; both
        // the transport and the player use it.
        handlerThread.start();
        this.playbackThread = handlerThread;
        o0.d_2 allocator = new o0.d_2();
        o0.f_2 meterBuilder = new o0.f_2(context);
        Object ignored = o0.g_2.t;
        HashMap builderMap = meterBuilder.b;
        X.x_2 builderClock = meterBuilder.d;
        boolean builderFlag = meterBuilder.e;
        Context builderContext = meterBuilder.a;
        int builderValue = meterBuilder.c;
        o0.g_2 bandwidthMeter = new o0.g_2(builderContext, builderMap, builderValue, builderClock, builderFlag);
        d0.o_2 renderersFactory = new d0.o_2(context);
        n0.p_2 trackSelector = new n0.p_2(context);
        n0.j_2 parameters = trackSelector.h();
        parameters.getClass();
        n0.i_2 parametersBuilder = new n0.i_2(parameters);
        parametersBuilder.h();
        trackSelector.n(new n0.j_2(parametersBuilder));
        trackSelector.a = new V0.e_2();
        trackSelector.b = bandwidthMeter;
        this.exoPlayer = trackSelector;
        this.currentVideoId = "";
        this.waitQueue = new v1.f_2(1);
        this.mediaUrl = "";
        this.selectedLanguage = "";
        this.urlKeys = new ConcurrentHashMap();
        this.pendingRequests = new ConcurrentHashMap();
        this.failedRequests = new ConcurrentHashMap();
        this.totalBytes = new AtomicLong();
        this.bytesRead = new AtomicLong();
        a0.q_2 httpFactory = new a0.q_2();
        httpFactory.b = "ReelApp-Mobile";
        httpFactory.c = 8000;
        httpFactory.d = 8000;
        this.httpDataSource = httpFactory;
        CacheSourceFactory cacheSourceFactory = new CacheSourceFactory(this);
        H.d_2 cacheKeyFactory = new H.d_2(22, this);
        b0.f_2 cacheFactory = new b0.f_2();
        cacheFactory.b = new a0.v_2();
        cacheFactory.a = cache;
        cacheFactory.c = cacheKeyFactory;
        cacheFactory.d = false;
        cacheFactory.e = cacheSourceFactory;
        cacheFactory.f = 2;
        a0.o_2 dataSourceFactory = new a0.o_2(context);
        r0.o_2 extractorsFactory = new r0.o_2();
        k0.o_2 sourceFactory = new k0.o_2(dataSourceFactory, extractorsFactory);
        sourceFactory.b = cacheFactory;
        k0.m_2 delegateLoader = sourceFactory.a;
        // The loader's caches are cleared only when a different factory is set, so entries built
        // with the old factory are not reused.
        if (cacheFactory != delegateLoader.d) {
            delegateLoader.d = cacheFactory;
            delegateLoader.b.clear();
            delegateLoader.c.clear();
        }
        this.mediaSourceFactory = sourceFactory;
        this.pendingEpisodes = new LinkedHashMap();
        this.selectedTracks = T1.r_2.m;
        this.playWhenReady = true;
        PlayerRef playerRef = new PlayerRef(this);
        d0.m_2 rendererCapabilities = new d0.m_2(renderersFactory);
        Looper looper = this.playbackThread.getLooper();
        this.transport = new l0.f_2(playerRef, this.mediaSourceFactory, this.exoPlayer, bandwidthMeter, rendererCapabilities, allocator, looper);
        d0.t_2 playerBuilder = new d0.t_2(context, renderersFactory);
        Looper playbackLooper = this.playbackThread.getLooper();
        // Each builder assignment comes after the same check on w, and w is set to true only after
        // the last one. New settings must go before that.
        X1.d_2.o(!playerBuilder.w);
        playerBuilder.v = playbackLooper;
        X1.d_2.o(!playerBuilder.w);
        playerBuilder.g = new d0.q_2(1, bandwidthMeter);
        X1.d_2.o(!playerBuilder.w);
        playerBuilder.d = new d0.q_2(2, this.mediaSourceFactory);
        // Each value is checked against the one named beside it: 20000 ≥ 10000 ≥ 1500 ≥ 0 and
        // 10000 ≥ 350 ≥ 0. The load control below takes the same numbers, so change both together.
        d0.j_2.a(350, 0, "bufferForPlaybackMs", "0");
        d0.j_2.a(1500, 0, "bufferForPlaybackAfterRebufferMs", "0");
        d0.j_2.a(10000, 350, "minBufferMs", "bufferForPlaybackMs");
        d0.j_2.a(10000, 1500, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        d0.j_2.a(20000, 10000, "maxBufferMs", "minBufferMs");
        d0.j_2 loadControl = new d0.j_2(allocator, 10000, 20000, 350, 1500, true);
        X1.d_2.o(!playerBuilder.w);
        playerBuilder.f = new d0.q_2(0, loadControl);
        X1.d_2.o(!playerBuilder.w);
        playerBuilder.w = true;
        this.player = new d0.I_2(playerBuilder);
    }

    public final U.H_2 buildMediaItem(Episode episode) {
        String episodeCacheKey = ThemeUtils.episodeCacheKey(episode);
        // The video URL and every subtitle URL map to the same episode cache key, so all of an
        // episode's files share one cache entry.
        this.urlKeys.put(ModelsKt.preferredVideoUrl(episode), episodeCacheKey);
        Iterator<SubtitleTrack> it = episode.getSubtitles().iterator();
        while (it.hasNext()) {
            this.urlKeys.put(it.next().getUrl(), episodeCacheKey);
        }
        String episodeCacheKey2 = ThemeUtils.episodeCacheKey(episode);
        String preferredVideoUrl = ModelsKt.preferredVideoUrl(episode);
        // Without a preferred URL the item is built with no playback configuration (null in the
        // constructor below).
        Uri uri = preferredVideoUrl == null ? null : Uri.parse(preferredVideoUrl);
        String episodeCacheKey3 = ThemeUtils.episodeCacheKey(episode);
        Iterable subtitles = episode.getSubtitles();
        ArrayList arrayList = new ArrayList();
        for (Object obj : subtitles) {
            if (!l2.i_2.A0(((SubtitleTrack) obj).getUrl())) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(T1.k_2.q0(arrayList));
        Iterator subtitleIterator = arrayList.iterator();
        while (subtitleIterator.hasNext()) {
            SubtitleTrack subtitleTrack = (SubtitleTrack) subtitleIterator.next();
            Uri parse = Uri.parse(subtitleTrack.getUrl());
            U.F_2 subtitleBuilder = new U.F_2();
            subtitleBuilder.c = parse;
            subtitleBuilder.e = l2.i_2.G0(subtitleTrack.getLanguageCode(), '_', '-');
            // Locale.ROOT keeps lowercasing independent of the device language.
            String lowerCase = subtitleTrack.getFormat().toLowerCase(Locale.ROOT);
            T1.w_2.l(lowerCase, "toLowerCase(...)");
            // Only the srt case gets the subrip type; every other format is labelled text/vtt.
            subtitleBuilder.d = U.N_2.l(l2.i_2.r0(lowerCase, "srt") ? "application/x-subrip" : "text/vtt");
            subtitleBuilder.a = l2.i_2.L0(subtitleTrack.getLanguageCode(), "en", false) ? 1 : 0;
            arrayList2.add(new U.G_2(subtitleBuilder));
        }
        E1.N_2 subtitleConfigs = E1.N_2.i(arrayList2);
        U.v_2 clippingBuilder = new U.v_2();
        U.y_2 drmBuilder = new U.y_2();
        List emptyList = Collections.emptyList();
        E1.j0_2 emptyImmutableList = E1.j0_2.q;
        U.A_2 liveBuilder = new U.A_2();
        U.D_2 requestMetadata = U.D_2.d;
        X1.d_2.o(drmBuilder.b == null || drmBuilder.a != null);
        return new U.H_2(episodeCacheKey2, new U.x_2(clippingBuilder), uri != null ? new U.C_2(uri, null, drmBuilder.a != null ? new U.z_2(drmBuilder) : null, emptyList, episodeCacheKey3, subtitleConfigs, null, -9223372036854775807L) : null, new U.B_2(liveBuilder), U.K_2.H, requestMetadata);
    }

    public final void reset() {
        if (this.released) {
            return;
        }
        // stop runs first, so waiting threads are woken and the transport is stopped before
        // pending state is cleared.
        stop();
        this.transport.c();
        this.pendingEpisodes.clear();
        this.pendingRequests.clear();
        this.failedRequests.clear();
        this.selectedLanguage = "";
        this.selectedTracks = T1.r_2.m;
    }

    public final void stop() {
        if (this.released) {
            return;
        }
        // Flags are cleared before waiters are woken, so a woken thread reads playing as false.
        this.playing = false;
        this.prepared = false;
        v1.f_2 queue = this.waitQueue;
        synchronized (queue.n) {
            // Wakes any thread blocked on this lock so it does not keep waiting after a stop.
            queue.n.notifyAll();
        }
        this.transport.a();
    }

    public final ConcurrentHashMap pendingRequests;

    public final ConcurrentHashMap failedRequests;

    public final AtomicLong totalBytes;

    public final AtomicLong bytesRead;
}
