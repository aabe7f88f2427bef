/*
 * Runs as a coroutine body that returns the process-wide video SimpleCache, creating it on first
 * use. create binds a fresh instance to the same activity, invoke builds one and runs it with
 * Unit, and invokeSuspend does the work without suspending. The read and creation of
 * ThemeUtils.cache happen under one lock, so concurrent callers all get the same instance.
 */
package app.feed;

import android.content.Context;

import java.io.File;

import tv.dalneno.mobile.MainActivity;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.database.StandaloneDatabaseProvider;

public final class VideoCacheInitializer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public VideoCacheInitializer(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override // SuspendLambda
    public final Continuation create(Object value, Continuation continuation) {
        return new VideoCacheInitializer(this.activity, continuation);
    }

    @Override // Function2
    public final Object invoke(Object scope, Object continuation) {
        return ((VideoCacheInitializer) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override // SuspendLambda
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was started with a failed result; otherwise the value is not
        // used.
        ResultKt.throwOnFailure(result);
        // The application context outlives the activity, so the shared cache and its database
        // provider don't keep the activity alive.
        Context applicationContext = this.activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        SimpleCache cache;
        // The lock makes check-then-create atomic, since two SimpleCache instances on the same
        // folder would fail.
        synchronized (ThemeUtils.INSTANCE) {
            cache = ThemeUtils.cache;
            if (cache == null) {
                File file = new File(applicationContext.getCacheDir(), "video-v1");
                // 128 MB when less than 2 GB is free, otherwise 256 MB
                long sizeMb = applicationContext.getCacheDir().getUsableSpace() < 2147483648L ? 128L : 256L;
                // The evictor limit is in bytes, for example 256 × 1024 × 1024 = 268,435,456; past
                // it, the least recently used content is evicted.
                cache = ThemeUtils.cache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(sizeMb * 1024L * 1024L),
                        new StandaloneDatabaseProvider(applicationContext));
            }
        }
        return cache;
    }
}
