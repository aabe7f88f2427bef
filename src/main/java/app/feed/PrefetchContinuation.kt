/*
 * Flushes mobile API events on the IO dispatcher and catches any Exception, so failures from the
 * flush do not reach the caller.
 */
package app.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.mobile.MainActivity

internal suspend fun prefetch(activity: MainActivity) {
    try {
        withContext(Dispatchers.IO) { flushMobileApi(activity) }
    } catch (_: Exception) { // Failures are ignored.
    }
}
