/*
 * Hands the media player a fresh CachingDataSource on each createDataSource call, all bound to one
 * MobilePlaybackManager; a null owner is only rejected there, not at construction.
 */
package app.feed;

import androidx.media3.datasource.DataSource;

import kotlin.jvm.internal.Intrinsics;

public final class CacheSourceFactory implements DataSource.Factory {
    public final MobilePlaybackManager owner;

    public CacheSourceFactory(MobilePlaybackManager mobilePlaybackManager) {
        this.owner = mobilePlaybackManager;
    }

    @Override
    public final DataSource createDataSource() {
        MobilePlaybackManager manager = this.owner;
        Intrinsics.checkNotNullParameter(manager, "this$0");
        return new CachingDataSource(manager);
    }
}
