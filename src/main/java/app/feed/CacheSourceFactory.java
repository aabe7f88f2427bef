package app.feed;

public final class CacheSourceFactory implements a0.i_2 {
    public final MobilePlaybackManager owner;

    public CacheSourceFactory(MobilePlaybackManager mobilePlaybackManager) {
        this.owner = mobilePlaybackManager;
    }

    @Override
    public final a0.j_2 a() {
        MobilePlaybackManager this$0 = this.owner;
        T1.w_2.m(this$0, "this$0");
        return new CachingDataSource(this$0);
    }
}
