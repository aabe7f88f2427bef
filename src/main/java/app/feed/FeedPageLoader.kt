package app.feed

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.dalneno.mobile.MainActivity

/**
 * Coroutine that loads the cached feed, then the first feed page, and updates state.
 *
 * Each coroutine captures its own [sessionId] and bails if it no longer
 * matches the current session.
 */
class FeedPageLoader(
    private val sessionId: String,
    private val app: MainActivity,
) {
    suspend fun run() {
        try {
            // Show the cached feed first
            val cached = withContext(Dispatchers.IO) { loadCachedDramas(app) }
            // A newer session may have started during the disk read. Stale results are dropped
            // without touching state.
            if (sessionId != app.sessionId) return
            app.feedDramas = app.dedupeByFamily(cached, emptyList())
            if (app.feedDramas.isNotEmpty() && !app.pendingResume) app.renderTab()
            // Cached records may be out of date; their manifests replace them by id.
            if (app.feedDramas.isNotEmpty()) app.lifecycleScope.launch { mergeDramaList(app, app.feedDramas) }

            // Fetch the first page
            val page = withContext(Dispatchers.IO) { fetchFeedPage(sessionId, app) }
            if (sessionId != app.sessionId) return
            app.feedCursor = page.cursor; app.feedExhausted = page.exhausted
            app.needsInitialSeek = true
            val hadStories = app.feedDramas.isNotEmpty()
            val prev = app.feedDramas
            val fresh = app.filterFeed(page.items, page.relaxedExposureIds)
            // New page items go ahead of the cached entries.
            app.feedDramas = fresh + prev
            // Make sure the drama waiting to be resumed is part of the list.
            if (app.pendingResume) {
                val resuming = app.pendingResumeDrama
                // Appended only if absent, so the drama being resumed is always found without
                // being listed twice.
                if (resuming != null && app.feedDramas.none { it.id == resuming.id })
                    app.feedDramas = app.feedDramas + listOf(resuming)
            }

            // Resume the pending drama, if any.
            val resumeDrama = app.pendingResumeDrama
            if (app.pendingResume && resumeDrama != null) {
                // Cleared before opening so the resume runs only once.
                app.pendingResume = false
                if (app.tabIndex != 0 && !app.openedFromDeepLink) {
                    // Not on the story tab: just render the current tab.
                    app.renderTab()
                } else {
                    val ep = app.currentEpisode
                    val pos = app.pendingResumePosMs
                    val play = app.pendingAutoPlay
                    app.showStoryView()
                    app.openDrama(resumeDrama, ep?.number, pos, play)
                }
            } else {
                // If cached stories were already rendered, the list is not rendered again.
                if (!hadStories) app.renderTab()
            }
            app.saveFeedCache()
            app.prefetchAdjacent()
            // With 3 or fewer items and more pages left, the next page is loaded at once.
            if (app.feedDramas.size <= 3 && !app.feedExhausted) app.loadMore(initial = false)
        } catch (e: CancellationException) {
            // Rethrown so cancellation stops the coroutine instead of being reported as a load
            // failure.
            throw e
        } catch (e: Exception) {
            // The placeholder shows only when nothing is on screen. Otherwise the cached list
            // stays.
            if (app.feedDramas.isEmpty())
                app.showPlaceholder(
                    "Couldn\u2019t load stories. Check your connection.",
                    "Try again",
                    { app.retryFeedLoad() }
                )
        }
    }
}
