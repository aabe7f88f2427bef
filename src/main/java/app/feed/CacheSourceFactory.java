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
        MobilePlaybackManager this$0 = this.owner;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        return new CachingDataSource(this$0);
    }
}
