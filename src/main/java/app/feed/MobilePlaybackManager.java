/*
 * Owns one ExoPlayer and a DefaultPreloadManager that share a dedicated playback thread, bandwidth
 * meter, allocator, track selector and media source factory, so preloading and playback use the
 * same looper, memory pool and cache path. Every media request goes through a CacheDataSource over
 * the SimpleCache: hits are read from cache files, misses go upstream through CacheSourceFactory,
 * and fetched bytes are written by FragmentingCacheDataSink. buildMediaItem turns an Episode into
 * a MediaItem and records its URLs in urlKeys. stop wakes threads waiting on readGate and
 * invalidates preloading; reset does that and also clears per-episode state; both return at once
 * once released is set.
 */
package app.feed;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;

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
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.extractor.DefaultExtractorsFactory;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

public final class MobilePlaybackManager {

    public final DefaultHttpDataSource.Factory httpDataSourceFactory;
    public final DefaultPreloadManager preloadManager;
    public final SimpleCache cache;
    public volatile String currentVideoId;
    public boolean playWhenReady;
    public final DefaultTrackSelector trackSelector;
    public final HandlerThread playbackThread;
    public final DefaultMediaSourceFactory mediaSourceFactory;
    /**
     * Cleared by reset along with readBudgets and bytesReadByKey; a LinkedHashMap keeps its
     * entries in insertion order.
     */
    public final LinkedHashMap pendingEpisodes;
    public volatile boolean playing;
    public boolean prepared;
    public volatile boolean released;
    public final ExoPlayer player;
    public long positionMs;
    public volatile String bufferingKey;
    public String selectedLanguage;
    public Map selectedTracks;
    public boolean stopped;
    /**
     * Maps each video and subtitle URL to its episode cache key; written by buildMediaItem and,
     * unlike the other maps, left intact by reset.
     */
    public final ConcurrentHashMap urlKeys;
    public final ReadGate readGate;
    public final Context context;
    public volatile boolean buffering;
    public boolean hasPosition;
    // Reported with play_performance: bytes of the episode already cached when its playback was
    // requested, and whether a preloaded source was reused; the play path sets both.
    public long cachedBytes;
    public boolean sourceReused;

    /**
     * Builds everything eagerly: the playback thread is started here and the player exists as soon
     * as the constructor returns.
     */
    public MobilePlaybackManager(MainActivity context, SimpleCache cache) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cache, "cache");
        this.context = context;
        this.cache = cache;
        HandlerThread handlerThread = new HandlerThread("mobile-playback");
        // The thread must be started before getLooper is called, or no looper is returned; both
        // the preloadManager and the player use it.
        handlerThread.start();
        this.playbackThread = handlerThread;
        // trimOnReset is true; this one allocator goes to both the preloadManager and the load
        // control, so preloaded and playing media draw from one memory pool.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // One meter feeds the track selector, the preloadManager and the player, so all their
        // bandwidth estimates come from the same samples.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
        parameters.getClass();
        trackSelector.setParameters(parameters.buildUpon().build());
        // The preload manager needs an initialized selector; nothing has to react to invalidation.
        trackSelector.init(() -> {}, bandwidthMeter);
        this.trackSelector = trackSelector;
        this.currentVideoId = "";
        this.readGate = new ReadGate();
        this.bufferingKey = "";
        this.selectedLanguage = "";
        this.urlKeys = new ConcurrentHashMap();
        this.readBudgets = new ConcurrentHashMap();
        this.bytesReadByKey = new ConcurrentHashMap();
        this.totalBytes = new AtomicLong();
        this.bytesRead = new AtomicLong();
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
        httpFactory.setUserAgent("ReelApp-Mobile");
        // An upstream connect or read that stalls past 8000 ms fails with an exception rather than
        // blocking the loader.
        httpFactory.setConnectTimeoutMs(8000);
        httpFactory.setReadTimeoutMs(8000);
        this.httpDataSourceFactory = httpFactory;
        CacheSourceFactory cacheSourceFactory = new CacheSourceFactory(this);
        // A video request carries its episode key (the item's custom cache key); subtitles keep
        // their URL. urlKeys joins an episode's files for the read budget only: giving a subtitle
        // the video's cache key would mix their bytes in one cache resource.
        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory();
        cacheFactory.setCacheReadDataSourceFactory(new FileDataSource.Factory());
        cacheFactory.setCache(cache);
        cacheFactory.setCacheKeyFactory(CacheKeyFactory.DEFAULT);
        // Called each time the factory creates a data source, so every CacheDataSource gets its
        // own sink and its own underlying CacheDataSink.
        cacheFactory.setCacheWriteDataSinkFactory(() -> new FragmentingCacheDataSink(this));
        cacheFactory.setUpstreamDataSourceFactory(cacheSourceFactory);
        // After any cache error the rest of the request bypasses the cache and reads upstream
        // only, instead of failing playback.
        cacheFactory.setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(context);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        DefaultMediaSourceFactory sourceFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
        // Replaces the DefaultDataSource factory given to the constructor, so every media source
        // it builds reads through cacheFactory; the extractors factory stays in use.
        sourceFactory.setDataSourceFactory(cacheFactory);
        this.mediaSourceFactory = sourceFactory;
        this.pendingEpisodes = new LinkedHashMap();
        this.selectedTracks = MapsKt.emptyMap();
        this.playWhenReady = true;
        PreloadStatusControl preloadStatusControl = new PreloadStatusControl(this);
        DefaultRendererCapabilitiesList.Factory rendererCapabilities = new DefaultRendererCapabilitiesList.Factory(renderersFactory);
        // The preloadManager reuses mediaSourceFactory and trackSelector, so preloaded sources are
        // built and cached the same way as played ones.
        this.preloadManager = new DefaultPreloadManager(preloadStatusControl, this.mediaSourceFactory, this.trackSelector, bandwidthMeter, rendererCapabilities, allocator, this.playbackThread.getLooper());
        ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(context, renderersFactory);
        // Each builder setter checks that build() has not been called yet, and build() comes only
        // after the last one. New settings must go before that.
        playerBuilder.setPlaybackLooper(this.playbackThread.getLooper());
        playerBuilder.setBandwidthMeter(bandwidthMeter);
        playerBuilder.setMediaSourceFactory(this.mediaSourceFactory);
        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder().setAllocator(allocator);
        // minBuffer 10 s and maxBuffer 20 s; playback starts once 350 ms is buffered and resumes
        // after a rebuffer once 1500 ms is.
        loadControlBuilder.setBufferDurationsMs(10000, 20000, 350, 1500);
        // The time thresholds win over the allocator's byte target, so loading goes on until
        // minBuffer is reached even when the byte target is hit.
        loadControlBuilder.setPrioritizeTimeOverSizeThresholds(true);
        playerBuilder.setLoadControl(loadControlBuilder.build());
        this.player = playerBuilder.build();
    }

    public final MediaItem buildMediaItem(Episode episode) {
        // Every subtitle URL, blank or not, is registered under the same episode key as the video,
        // before the filtering below.
        String episodeCacheKey = ThemeUtils.episodeCacheKey(episode);
        this.urlKeys.put(ModelsKt.preferredVideoUrl(episode), episodeCacheKey);
        Iterator<SubtitleTrack> it = episode.getSubtitles().iterator();
        while (it.hasNext()) {
            this.urlKeys.put(it.next().getUrl(), episodeCacheKey);
        }
        String mediaId = ThemeUtils.episodeCacheKey(episode);
        String preferredVideoUrl = ModelsKt.preferredVideoUrl(episode);
        // A null preferred URL leaves the item without a URI.
        Uri uri = preferredVideoUrl == null ? null : Uri.parse(preferredVideoUrl);
        String customCacheKey = ThemeUtils.episodeCacheKey(episode);
        Iterable subtitles = episode.getSubtitles();
        ArrayList subtitlesWithUrl = new ArrayList();
        for (Object subtitle : subtitles) {
            // Blank subtitle URLs are dropped from the item's subtitle list.
            if (!StringsKt.isBlank(((SubtitleTrack) subtitle).getUrl())) {
                subtitlesWithUrl.add(subtitle);
            }
        }
        ArrayList subtitleConfigList = new ArrayList(CollectionsKt.collectionSizeOrDefault(subtitlesWithUrl, 10));
        Iterator subtitleIterator = subtitlesWithUrl.iterator();
        while (subtitleIterator.hasNext()) {
            SubtitleTrack subtitleTrack = (SubtitleTrack) subtitleIterator.next();
            MediaItem.SubtitleConfiguration.Builder subtitleBuilder = new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleTrack.getUrl()));
            // Underscores become hyphens, so a code like pt_BR is handed to the player as pt-BR.
            subtitleBuilder.setLanguage(StringsKt.replace(subtitleTrack.getLanguageCode(), '_', '-', false));
            String format = subtitleTrack.getFormat().toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(format, "toLowerCase(...)");
            // Any format containing "srt", in any case, is treated as SubRip; every other format,
            // including an empty one, as WebVTT.
            subtitleBuilder.setMimeType(StringsKt.contains(format, "srt", false) ? "application/x-subrip" : "text/vtt");
            // Codes starting with lowercase "en" get the default selection flag; ignoreCase is
            // false, so "EN" does not.
            subtitleBuilder.setSelectionFlags(StringsKt.startsWith(subtitleTrack.getLanguageCode(), "en", false) ? C.SELECTION_FLAG_DEFAULT : 0);
            subtitleConfigList.add(subtitleBuilder.build());
        }
        ImmutableList subtitleConfigs = ImmutableList.copyOf(subtitleConfigList);
        // The episode key serves as both mediaId and customCacheKey, so one string identifies the
        // item and keys its cached video.
        return new MediaItem.Builder().setMediaId(mediaId).setClippingConfiguration(new MediaItem.ClippingConfiguration.Builder().build()).setUri(uri).setStreamKeys(Collections.emptyList()).setCustomCacheKey(customCacheKey).setSubtitleConfigurations(subtitleConfigs).setLiveConfiguration(new MediaItem.LiveConfiguration.Builder().build()).setMediaMetadata(MediaMetadata.EMPTY).setRequestMetadata(MediaItem.RequestMetadata.EMPTY).build();
    }

    public final void reset() {
        // After release every call is a no-op, so reset never touches a released preloadManager.
        if (this.released) {
            return;
        }
        // stop runs first, so waiting threads are woken and the preloadManager is stopped before
        // pending state is cleared.
        stop();
        this.preloadManager.reset();
        this.pendingEpisodes.clear();
        this.readBudgets.clear();
        this.bytesReadByKey.clear();
        this.selectedLanguage = "";
        this.selectedTracks = MapsKt.emptyMap();
    }

    public final void stop() {
        if (this.released) {
            return;
        }
        this.playing = false;
        this.prepared = false;
        ReadGate gate = this.readGate;
        // notifyAll needs the monitor held, or it throws IllegalMonitorStateException; playing is
        // cleared before the wake-up, so a woken thread that reads it sees false.
        synchronized (gate.lock) {
            gate.lock.notifyAll();
        }
        // Makes the preloadManager recompute the target status of every source it holds.
        this.preloadManager.invalidate();
    }

    /**
     * Emptied by reset, as is bytesReadByKey; totalBytes and bytesRead are not reset here.
     */
    public final ConcurrentHashMap readBudgets;

    public final ConcurrentHashMap bytesReadByKey;

    public final AtomicLong totalBytes;

    public final AtomicLong bytesRead;
}
