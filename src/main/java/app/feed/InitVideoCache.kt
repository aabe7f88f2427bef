package app.feed

import androidx.media3.datasource.cache.SimpleCache
import tv.dalneno.mobile.MainActivity

/**
 * Returns the one video cache, building it on the first call. Blocks on disk work, so callers run
 * it off the main thread.
 */
fun initVideoCache(activity: MainActivity): SimpleCache {
    // The body never suspends, so running it directly gives its result.
    return VideoCacheInitializer(activity, null).invokeSuspend(Unit) as SimpleCache
}
