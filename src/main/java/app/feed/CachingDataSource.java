package app.feed;

import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;

import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

/**
 * Wraps a copy of the manager's HTTP source. Each open is tagged with a key, and every read waits
 * on the manager's waitQueue. Bytes read for any key other than the current video are tallied per
 * key.
 */
public final class CachingDataSource implements DataSource {
    public final MobilePlaybackManager cache;
    public final DefaultHttpDataSource upstream;
    public String currentKey;

    public CachingDataSource(MobilePlaybackManager mobilePlaybackManager) {
        this.cache = mobilePlaybackManager;
        DefaultHttpDataSource.Factory httpSource = mobilePlaybackManager.httpDataSource;
        this.upstream = httpSource.createDataSource();
        this.currentKey = "";
    }

    // Bytes the current key may still read: unlimited for the current video, none when idle.
    public static final long readBudget(CachingDataSource cachingDataSource) {
        long longValue;
        long longValue2;
        if (Intrinsics.areEqual(cachingDataSource.currentKey, cachingDataSource.cache.currentVideoId)) {
            return Long.MAX_VALUE;
        }
        MobilePlaybackManager mobilePlaybackManager = cachingDataSource.cache;
        // No allowance when not playing, or while buffering for any key other than mediaUrl.
        if (!mobilePlaybackManager.playing || (mobilePlaybackManager.buffering && !Intrinsics.areEqual(cachingDataSource.currentKey, mobilePlaybackManager.mediaUrl))) {
            return 0;
        }
        if (mobilePlaybackManager.buffering) {
            // Buffering mediaUrl gets a fixed 256 KiB; otherwise pendingRequests sets the
            // allowance, 0 when absent.
            longValue = 262144;
        } else {
            Long l = (Long) mobilePlaybackManager.pendingRequests.get(cachingDataSource.currentKey);
            longValue = (l != null ? l : Long.valueOf(0L)).longValue();
        }
        Long l2 = (Long) cachingDataSource.cache.failedRequests.get(cachingDataSource.currentKey);
        if (l2 != null) {
            longValue2 = l2.longValue();
        } else {
            longValue2 = 0;
        }
        // Allowance less what this key already read, e.g. 262144 - 100000 = 162144 while
        // buffering.
        return RangesKt.coerceAtLeast(longValue - longValue2, 0L);
    }

    @Override
    public final long open(DataSpec spec) throws HttpDataSource.HttpDataSourceException, InterruptedIOException {
        Intrinsics.checkNotNullParameter(spec, "spec");
        MobilePlaybackManager mobilePlaybackManager = this.cache;
        // Key lookup order: urlKeys by URI string, then spec.key, then empty text.
        String str = (String) mobilePlaybackManager.urlKeys.get(spec.uri.toString());
        if (str == null) {
            str = spec.key;
            if (str == null) {
                str = "";
            }
        }
        // Set before the wait and the upstream open so later reads in read() are credited to this
        // key.
        this.currentKey = str;
        mobilePlaybackManager.waitQueue.await(() -> readBudget(this));
        return this.upstream.open(spec);
    }

    @Override
    public final void close() throws HttpDataSource.HttpDataSourceException {
        this.upstream.close();
    }

    @Override
    public final void addTransferListener(TransferListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.upstream.addTransferListener(listener);
    }

    @Override
    public final Uri getUri() {
        return this.upstream.getUri();
    }

    @Override
    public final Map getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws HttpDataSource.HttpDataSourceException, InterruptedIOException {
        Intrinsics.checkNotNullParameter(bArr, "buffer");
        long budget = this.cache.waitQueue.await(() -> readBudget(this));
        // min keeps the length within i2, so the int cast cannot exceed the caller's request.
        int p = this.upstream.read(bArr, i, (int) Math.min(i2, budget));
        if (p > 0) {
            // totalBytes counts every byte. bytesRead and failedRequests count only keys other
            // than currentVideoId.
            this.cache.totalBytes.addAndGet(p);
            if (!Intrinsics.areEqual(this.currentKey, this.cache.currentVideoId)) {
                this.cache.bytesRead.addAndGet(p);
                MobilePlaybackManager mobilePlaybackManager = this.cache;
                // The lock keeps the get-then-put increment whole for writers on the same lock;
                // the map alone would not.
                synchronized (mobilePlaybackManager.failedRequests) {
                    ConcurrentHashMap concurrentHashMap = mobilePlaybackManager.failedRequests;
                    String key = this.currentKey;
                    Long l = (Long) concurrentHashMap.get(key);
                    long nV = l != null ? l.longValue() : 0L;
                    concurrentHashMap.put(key, nV + p);
                }
            }
        }
        return p;
    }
}
