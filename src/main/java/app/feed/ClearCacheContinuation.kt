/*
 * Clears stored responses, the in-memory provider and cover caches and the disk caches on the IO
 * dispatcher. It then clears Glide's memory cache back on the caller's dispatcher, since Glide
 * requires clearMemory on the main thread, and confirms with a toast.
 */
package app.feed

import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.mobile.MainActivity

@Suppress("UNCHECKED_CAST")
suspend fun clearCache(activity: MainActivity) {
    val repo: ContentRepository = activity.repository
    withContext(Dispatchers.IO) { repo.clearStoredResponses() }
    withContext(Dispatchers.IO) {
        InMemoryProviderCache.set(emptyList(), "", 0L)
        CoverRepository.evictAll()
    }
    withContext(Dispatchers.IO, ClearDiskCachesTask(activity, null) as suspend CoroutineScope.() -> Unit)
    Glide.get(activity.applicationContext).clearMemory()
    activity.showToast("Cache cleared")
    // Settings is shown again only when the tab index is 3.
    if (activity.tabIndex == 3) activity.showSettings()
}
