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
 * on the manager's readGate. Bytes read for any key other than the current video are tallied per
 * key.
 */
public final class CachingDataSource implements DataSource {
    public final MobilePlaybackManager manager;
    public final DefaultHttpDataSource upstream;
    public String currentKey;

    public CachingDataSource(MobilePlaybackManager manager) {
        this.manager = manager;
        this.upstream = manager.httpDataSourceFactory.createDataSource();
        this.currentKey = "";
    }

    // Bytes the current key may still read: unlimited for the current video, none when idle.
    public static final long readBudget(CachingDataSource source) {
        long allowance;
        long alreadyRead;
        if (Intrinsics.areEqual(source.currentKey, source.manager.currentVideoId)) {
            return Long.MAX_VALUE;
        }
        MobilePlaybackManager manager = source.manager;
        // No allowance when not playing, or while buffering for any key other than bufferingKey.
        if (!manager.playing || (manager.buffering && !Intrinsics.areEqual(source.currentKey, manager.bufferingKey))) {
            return 0;
        }
        if (manager.buffering) {
            // Buffering bufferingKey gets a fixed 256 KiB; otherwise readBudgets sets the
            // allowance, 0 when absent.
            allowance = 262144;
        } else {
            Long granted = (Long) manager.readBudgets.get(source.currentKey);
            allowance = (granted != null ? granted : Long.valueOf(0L)).longValue();
        }
        Long read = (Long) source.manager.bytesReadByKey.get(source.currentKey);
        if (read != null) {
            alreadyRead = read.longValue();
        } else {
            alreadyRead = 0;
        }
        // Allowance less what this key already read, e.g. 262144 - 100000 = 162144 while
        // buffering.
        return RangesKt.coerceAtLeast(allowance - alreadyRead, 0L);
    }

    @Override
    public final long open(DataSpec spec) throws HttpDataSource.HttpDataSourceException, InterruptedIOException {
        Intrinsics.checkNotNullParameter(spec, "spec");
        // Key lookup order: urlKeys by URI string, then spec.key, then empty text.
        String key = (String) this.manager.urlKeys.get(spec.uri.toString());
        if (key == null) {
            key = spec.key;
            if (key == null) {
                key = "";
            }
        }
        // Set before the wait and the upstream open so later reads in read() are credited to this
        // key.
        this.currentKey = key;
        this.manager.readGate.await(() -> readBudget(this));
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
    public final int read(byte[] buffer, int offset, int length) throws HttpDataSource.HttpDataSourceException, InterruptedIOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        long budget = this.manager.readGate.await(() -> readBudget(this));
        // min keeps the read within length, so the int cast cannot exceed the caller's request.
        int count = this.upstream.read(buffer, offset, (int) Math.min(length, budget));
        if (count > 0) {
            // totalBytes counts every byte. bytesRead and bytesReadByKey count only keys other
            // than currentVideoId.
            this.manager.totalBytes.addAndGet(count);
            if (!Intrinsics.areEqual(this.currentKey, this.manager.currentVideoId)) {
                this.manager.bytesRead.addAndGet(count);
                // The lock keeps the get-then-put increment whole for writers on the same lock;
                // the map alone would not.
                synchronized (this.manager.bytesReadByKey) {
                    ConcurrentHashMap readByKey = this.manager.bytesReadByKey;
                    String key = this.currentKey;
                    Long previous = (Long) readByKey.get(key);
                    long total = previous != null ? previous.longValue() : 0L;
                    readByKey.put(key, total + count);
                }
            }
        }
        return count;
    }
}
