package app.feed;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.FileDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRendererCapabilitiesList;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.preload.DefaultPreloadManager;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.extractor.DefaultExtractorsFactory;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import tv.dalneno.data.Episode;
import tv.dalneno.data.ModelsKt;
import tv.dalneno.data.SubtitleTrack;
import tv.dalneno.mobile.MainActivity;

/**
 * Owns one playback thread, the cache-backed media source setup and one player. After released is
 * set, reset and stop do nothing.
 */
public final class MobilePlaybackManager {

    public final DefaultHttpDataSource.Factory httpDataSource;
    public final DefaultPreloadManager transport;
    public final SimpleCache cache;
    public volatile String currentVideoId;
    public boolean playWhenReady;
    public final DefaultTrackSelector exoPlayer;
    public final HandlerThread playbackThread;
    public final DefaultMediaSourceFactory mediaSourceFactory;
    public final LinkedHashMap pendingEpisodes;
    public volatile boolean playing;
    public boolean prepared;
    public volatile boolean released;
    public final ExoPlayer player;
    public long positionMs;
    public volatile String mediaUrl;
    public String selectedLanguage;
    public Map selectedTracks;
    public boolean stopped;
    public final ConcurrentHashMap urlKeys;
    public final ReadGate waitQueue;
    public final Context context;
    public volatile boolean buffering;
    public boolean hasPosition;
    // Reported with play_performance: bytes of the episode already cached when its playback was
    // requested, and whether a preloaded source was reused; the play path sets both.
    public long cachedBytes;
    public boolean sourceReused;

    public MobilePlaybackManager(MainActivity context, SimpleCache cache) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cache, "cache");
        this.context = context;
        this.cache = cache;
        HandlerThread handlerThread = new HandlerThread("mobile-playback");
        // The thread must be started before getLooper is called, or no looper is returned; both
        // the transport and the player use it.
        handlerThread.start();
        this.playbackThread = handlerThread;
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        DefaultBandwidthMeter.Builder meterBuilder = new DefaultBandwidthMeter.Builder(context);
        DefaultBandwidthMeter bandwidthMeter = meterBuilder.build();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        parameters.getClass();
        DefaultTrackSelector.Parameters.Builder parametersBuilder = parameters.buildUpon();
        // One setter call stood here whose arguments the shrinker removed; it cannot be told which.
        trackSelector.setParameters(parametersBuilder.build());
        // The preload manager needs an initialized selector; nothing has to react to invalidation.
        TrackSelector.InvalidationListener invalidationListener = () -> {};
        trackSelector.init(invalidationListener, bandwidthMeter);
        this.exoPlayer = trackSelector;
        this.currentVideoId = "";
        this.waitQueue = new ReadGate();
        this.mediaUrl = "";
        this.selectedLanguage = "";
        this.urlKeys = new ConcurrentHashMap();
        this.pendingRequests = new ConcurrentHashMap();
        this.failedRequests = new ConcurrentHashMap();
        this.totalBytes = new AtomicLong();
        this.bytesRead = new AtomicLong();
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
        httpFactory.setUserAgent("ReelApp-Mobile");
        httpFactory.setConnectTimeoutMs(8000);
        httpFactory.setReadTimeoutMs(8000);
        this.httpDataSource = httpFactory;
        CacheSourceFactory cacheSourceFactory = new CacheSourceFactory(this);
        // A video request carries its episode key (the item's custom cache key); subtitles keep
        // their URL. urlKeys joins an episode's files for the read budget only: giving a subtitle
        // the video's cache key would mix their bytes in one cache resource.
        CacheKeyFactory cacheKeyFactory = CacheKeyFactory.DEFAULT;
        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory();
        cacheFactory.setCacheReadDataSourceFactory(new FileDataSource.Factory());
        cacheFactory.setCache(cache);
        cacheFactory.setCacheKeyFactory(cacheKeyFactory);
        cacheFactory.setCacheWriteDataSinkFactory(() -> new CacheDataSink(this));
        cacheFactory.setUpstreamDataSourceFactory(cacheSourceFactory);
        cacheFactory.setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultMediaSourceFactory sourceFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
        // The loader's caches are cleared only when a different factory is set, so entries built
        // with the old factory are not reused.
        sourceFactory.setDataSourceFactory(cacheFactory);
        this.mediaSourceFactory = sourceFactory;
        this.pendingEpisodes = new LinkedHashMap();
        this.selectedTracks = MapsKt.emptyMap();
        this.playWhenReady = true;
        PlayerRef playerRef = new PlayerRef(this);
        DefaultRendererCapabilitiesList.Factory rendererCapabilities = new DefaultRendererCapabilitiesList.Factory(renderersFactory);
        Looper looper = this.playbackThread.getLooper();
        this.transport = new DefaultPreloadManager(playerRef, this.mediaSourceFactory, this.exoPlayer, bandwidthMeter, rendererCapabilities, allocator, looper);
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(context, renderersFactory);
        Looper playbackLooper = this.playbackThread.getLooper();
        // Each builder setter checks that build() has not been called yet, and build() comes only
        // after the last one. New settings must go before that.
        playerBuilder.setPlaybackLooper(playbackLooper);
        playerBuilder.setBandwidthMeter(bandwidthMeter);
        playerBuilder.setMediaSourceFactory(this.mediaSourceFactory);
        // Each value is checked against the one named beside it: 20000 ≥ 10000 ≥ 1500 ≥ 0 and
        // 10000 ≥ 350 ≥ 0. The load control below takes the same numbers, so change both together.
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder().setAllocator(allocator);
        loadControlBuilder.setBufferDurationsMs(10000, 20000, 350, 1500);
        loadControlBuilder.setPrioritizeTimeOverSizeThresholds(true);
        DefaultLoadControl loadControl = loadControlBuilder.build();
        playerBuilder.setLoadControl(loadControl);
        this.player = playerBuilder.build();
    }

    public final MediaItem buildMediaItem(Episode episode) {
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
            if (!StringsKt.isBlank(((SubtitleTrack) obj).getUrl())) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
        Iterator subtitleIterator = arrayList.iterator();
        while (subtitleIterator.hasNext()) {
            SubtitleTrack subtitleTrack = (SubtitleTrack) subtitleIterator.next();
            Uri parse = Uri.parse(subtitleTrack.getUrl());
            MediaItem.SubtitleConfiguration.Builder subtitleBuilder = new MediaItem.SubtitleConfiguration.Builder(parse);
            subtitleBuilder.setLanguage(StringsKt.replace(subtitleTrack.getLanguageCode(), '_', '-', false));
            // Locale.ROOT keeps lowercasing independent of the device language.
            String lowerCase = subtitleTrack.getFormat().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            // Only the srt case gets the subrip type; every other format is labelled text/vtt.
            subtitleBuilder.setMimeType(StringsKt.contains(lowerCase, "srt", false) ? "application/x-subrip" : "text/vtt");
            subtitleBuilder.setSelectionFlags(StringsKt.startsWith(subtitleTrack.getLanguageCode(), "en", false) ? C.SELECTION_FLAG_DEFAULT : 0);
            arrayList2.add(subtitleBuilder.build());
        }
        ImmutableList subtitleConfigs = ImmutableList.copyOf(arrayList2);
        MediaItem.ClippingConfiguration.Builder clippingBuilder = new MediaItem.ClippingConfiguration.Builder();
        List emptyList = Collections.emptyList();
        MediaItem.LiveConfiguration.Builder liveBuilder = new MediaItem.LiveConfiguration.Builder();
        MediaItem.RequestMetadata requestMetadata = MediaItem.RequestMetadata.EMPTY;
        return new MediaItem.Builder().setMediaId(episodeCacheKey2).setClippingConfiguration(clippingBuilder.build()).setUri(uri).setStreamKeys(emptyList).setCustomCacheKey(episodeCacheKey3).setSubtitleConfigurations(subtitleConfigs).setLiveConfiguration(liveBuilder.build()).setMediaMetadata(MediaMetadata.EMPTY).setRequestMetadata(requestMetadata).build();
    }

    public final void reset() {
        if (this.released) {
            return;
        }
        // stop runs first, so waiting threads are woken and the transport is stopped before
        // pending state is cleared.
        stop();
        this.transport.reset();
        this.pendingEpisodes.clear();
        this.pendingRequests.clear();
        this.failedRequests.clear();
        this.selectedLanguage = "";
        this.selectedTracks = MapsKt.emptyMap();
    }

    public final void stop() {
        if (this.released) {
            return;
        }
        // Flags are cleared before waiters are woken, so a woken thread reads playing as false.
        this.playing = false;
        this.prepared = false;
        ReadGate queue = this.waitQueue;
        synchronized (queue.lock) {
            // Wakes any thread blocked on this lock so it does not keep waiting after a stop.
            queue.lock.notifyAll();
        }
        this.transport.invalidate();
    }

    public final ConcurrentHashMap pendingRequests;

    public final ConcurrentHashMap failedRequests;

    public final AtomicLong totalBytes;

    public final AtomicLong bytesRead;
}
