/*
 * Wipes the app's on-disk media caches as a coroutine body: each resource in the shared video
 * cache is removed, then Glide's disk cache is cleared. invoke creates a fresh task with the given
 * continuation and runs invokeSuspend in one go.
 */
package app.feed;

import android.os.Looper;

import androidx.media3.datasource.cache.SimpleCache;

import com.bumptech.glide.Glide;

import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tv.dalneno.mobile.MainActivity;

/**
 * Empties the video cache held in ThemeUtils.cache, then Glide's disk cache.
 */
public final class ClearDiskCachesTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public ClearDiskCachesTask(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ClearDiskCachesTask(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The result of invokeSuspend is discarded; invoke always returns Unit.INSTANCE.
        ((ClearDiskCachesTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        SimpleCache cache = ThemeUtils.cache;
        // The video cache step is skipped when ThemeUtils.cache is null.
        if (cache != null) {
            // The keys are first copied into a list, so each removeResource call runs against that
            // fixed snapshot rather than the collection the cache returned.
            Iterator keys = CollectionsKt.toList(cache.getKeys()).iterator();
            while (keys.hasNext()) {
                cache.removeResource((String) keys.next());
            }
        }
        Glide glide = Glide.get(this.activity.getApplicationContext());
        // Glide's clearDiskCache must not run on the main thread. On the main looper this throws
        // IllegalArgumentException, after the video cache has already been emptied.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
        glide.clearDiskCache();
        return Unit.INSTANCE;
    }
}
