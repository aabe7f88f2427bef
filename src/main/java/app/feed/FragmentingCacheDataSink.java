/*
 * Cache write sink that wraps a media3 CacheDataSink on the manager's cache and turns on
 * fragmentation, so each cached resource is stored as files of at most 65536 bytes. open rewrites
 * the incoming spec before opening the wrapped sink; write and close pass straight through to it.
 */
package app.feed;

import androidx.media3.datasource.DataSink;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheDataSink;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentingCacheDataSink implements DataSink {
    public final CacheDataSink sink;

    public FragmentingCacheDataSink(MobilePlaybackManager mobilePlaybackManager) {
        // CacheDataSink applies the 65536-byte fragment size only to specs flagged
        // FLAG_ALLOW_CACHE_FRAGMENTATION; any other write goes into a single file.
        this.sink = new CacheDataSink(mobilePlaybackManager.cache, 65536L, CacheDataSink.DEFAULT_BUFFER_SIZE);
    }

    @Override
    public final void open(DataSpec spec) throws IOException {
        DataSpec.Builder specBuilder = spec.buildUpon();
        // The spec is rebuilt with FLAG_ALLOW_CACHE_FRAGMENTATION added to its flags; all other
        // fields keep their values from spec.
        specBuilder.setFlags(spec.flags | DataSpec.FLAG_ALLOW_CACHE_FRAGMENTATION);
        this.sink.open(specBuilder.build());
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws IOException {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        this.sink.write(buffer, offset, length);
    }

    @Override
    public final void close() throws IOException {
        this.sink.close();
    }
}
