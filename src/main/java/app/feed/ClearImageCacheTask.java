package app.feed;

import android.os.Looper;

import java.util.Iterator;

import tv.dalneno.mobile.MainActivity;

/**
 * Empties the in-memory ThemeUtils cache, then Glide's disk cache.
 */
public final class ClearImageCacheTask extends Y1.i_2 implements d2.p_2 {
    public final MainActivity activity;

    public ClearImageCacheTask(MainActivity activity, W1.e_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final W1.e_2 e(Object value, W1.e_2 continuation) {
        return new ClearImageCacheTask(this.activity, continuation);
    }

    @Override
    public final Object h(Object scope, Object continuation) {
        // The result of o is discarded; h always returns S1.g_2.a.
        ClearImageCacheTask task = (ClearImageCacheTask) e((m2.v_2) scope, (W1.e_2) continuation);
        S1.g_2 done = S1.g_2.a;
        task.o(done);
        return done;
    }

    @Override
    public final Object o(Object result) {
        Y0.d_2.y(result);
        b0.w_2 cache = ThemeUtils.cached;
        // The in-memory step is skipped when ThemeUtils.cached is null.
        if (cache != null) {
            Iterator keys = T1.o_2.G0(cache.j()).iterator();
            while (keys.hasNext()) {
                cache.n((String) keys.next());
            }
        }
        com.bumptech.glide.Glide glide = com.bumptech.glide.Glide.get(this.activity.getApplicationContext());
        // Glide's disk cache must be cleared off the main thread. On the main looper this throws
        // before anything on disk is touched.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on a background thread");
        }
        glide.m.f.a().clear();
        return S1.g_2.a;
    }
}
