package app.feed;

import android.content.Context;

import java.io.File;

import tv.dalneno.mobile.MainActivity;
import Y1.SuspendLambda;
import d2.Function2;
import m2.CoroutineScope;
import W1.Continuation;
import Y0.ResultKt;
import T1.Intrinsics;
import S1.Unit;
import b0.SimpleCache;
import b0.LeastRecentlyUsedCacheEvictor;
import Z.StandaloneDatabaseProvider;

public final class VideoCacheInitializer extends SuspendLambda implements Function2 {
    public final MainActivity activity;

    public VideoCacheInitializer(MainActivity mainActivity, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
    }

    @Override // Y1.SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new VideoCacheInitializer(this.activity, continuation);
    }

    @Override // d2.Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((VideoCacheInitializer) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // Y1.SuspendLambda
    public final Object invokeSuspend(Object result) {
        ResultKt.y(result);
        ThemeUtils themeUtils = ThemeUtils.INSTANCE;
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.l(applicationContext, "getApplicationContext(...)");
        SimpleCache cache;
        // Locking on ThemeUtils.INSTANCE makes the null check and the creation one step, so
        // concurrent runs build at most one SimpleCache. A second SimpleCache on the same folder
        // would fail.
        synchronized (themeUtils) {
            cache = ThemeUtils.cache;
            if (cache == null) {
                File file = new File(applicationContext.getCacheDir(), "video-v1");
                // 128 MB when less than 2 GB is free, otherwise 256 MB
                long sizeMb = applicationContext.getCacheDir().getUsableSpace() < 2147483648L ? 128L : 256L;
                // 2147483648 bytes is 2 GiB. For 128 MB the evictor limit is 128 × 1024 × 1024 =
                // 134,217,728 bytes; for 256 MB it is 268,435,456 bytes.
                cache = ThemeUtils.cache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(sizeMb * 1024L * 1024L),
                        new StandaloneDatabaseProvider(applicationContext.getApplicationContext().getApplicationContext(),
                                "exoplayer_internal.db", null, 1));
            }
        }
        // An existing cache is returned as is. Free space is checked only when the cache is first
        // built, so the limit never changes afterwards.
        return cache;
    }
}
