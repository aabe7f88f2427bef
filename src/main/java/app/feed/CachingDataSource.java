package app.feed;

import android.net.Uri;

import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps a copy of the manager's HTTP source. Each open is tagged with a key, and every read waits
 * on the manager's waitQueue. Bytes read for any key other than the current video are tallied per
 * key.
 */
public final class CachingDataSource implements a0.j_2 {
    public final MobilePlaybackManager cache;
    public final a0.t_2 upstream;
    public String currentKey;

    public CachingDataSource(MobilePlaybackManager mobilePlaybackManager) {
        this.cache = mobilePlaybackManager;
        a0.q_2 httpSource = mobilePlaybackManager.httpDataSource;
        this.upstream = new a0.t_2(httpSource.b, httpSource.c, httpSource.d, httpSource.a);
        this.currentKey = "";
    }

    // Bytes the current key may still read: unlimited for the current video, none when idle.
    public static final long readBudget(CachingDataSource cachingDataSource) {
        long longValue;
        long longValue2;
        if (T1.w_2.b(cachingDataSource.currentKey, cachingDataSource.cache.currentVideoId)) {
            return Long.MAX_VALUE;
        }
        MobilePlaybackManager mobilePlaybackManager = cachingDataSource.cache;
        // No allowance when not playing, or while buffering for any key other than mediaUrl.
        if (!mobilePlaybackManager.playing || (mobilePlaybackManager.buffering && !T1.w_2.b(cachingDataSource.currentKey, mobilePlaybackManager.mediaUrl))) {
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
        return com.bumptech.glide.d_2.k(longValue - longValue2, 0L);
    }

    @Override
    public final long a(a0.n_2 spec) throws a0.z_2, InterruptedIOException {
        T1.w_2.m(spec, "spec");
        MobilePlaybackManager mobilePlaybackManager = this.cache;
        // Key lookup order: urlKeys by URI string, then spec.h, then empty text.
        String str = (String) mobilePlaybackManager.urlKeys.get(spec.a.toString());
        if (str == null) {
            str = spec.h;
            if (str == null) {
                str = "";
            }
        }
        // Set before the wait and the upstream open so later reads in p() are credited to this
        // key.
        this.currentKey = str;
        mobilePlaybackManager.waitQueue.b(new c.H_2(2, this));
        return this.upstream.a(spec);
    }

    @Override
    public final void close() {
        this.upstream.close();
    }

    @Override
    public final void f(a0.J_2 listener) {
        T1.w_2.m(listener, "listener");
        this.upstream.f(listener);
    }

    @Override
    public final Uri i() {
        return this.upstream.i();
    }

    @Override
    public final Map m() {
        return this.upstream.m();
    }

    @Override
    public final int p(byte[] bArr, int i, int i2) throws a0.z_2, InterruptedIOException {
        T1.w_2.m(bArr, "buffer");
        long budget = this.cache.waitQueue.b(new c.H_2(3, this));
        // min keeps the length within i2, so the int cast cannot exceed the caller's request.
        int p = this.upstream.p(bArr, i, (int) Math.min(i2, budget));
        if (p > 0) {
            // totalBytes counts every byte. bytesRead and failedRequests count only keys other
            // than currentVideoId.
            this.cache.totalBytes.addAndGet(p);
            if (!T1.w_2.b(this.currentKey, this.cache.currentVideoId)) {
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
