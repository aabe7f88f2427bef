/*
 * Fetches run on the IO dispatcher, and their results are applied on the caller's context, which
 * updates the activity's state and views. The feed token guards against stale results: a load
 * whose key no longer matches activity.feedToken drops its page. useMobileFeed chooses the source,
 * and only that source's state is advanced: the cursor or the page number.
 */
package app.feed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity

/**
 * Loads the next feed page (cursor feed or paged drama list) and adds it to the activity's list.
 * Pages that filter down to nothing are skipped, for at most ten fetches.
 */
internal class FeedLoader(private val activity: MainActivity, private val feedKey: String, private val refresh: Boolean) {
    suspend fun load() {
        var attempts = 0
        try {
            while (true) {
                val items: List<Drama>
                if (activity.useMobileFeed) {
                    val page = withContext(Dispatchers.IO) { MobileApiFetcher(activity, feedKey).fetch() }
                    // A newer load has taken the token, so this page is discarded before the
                    // cursor or the list is touched.
                    if (feedKey != activity.feedToken) return
                    activity.feedCursor = page.cursor
                    // A null cursor also ends the feed, because no further page could be
                    // requested.
                    activity.feedExhausted = page.exhausted || page.cursor == null
                    items = activity.filterFeed(page.items, page.relaxedExposureIds)
                } else {
                    val envelope = withContext(Dispatchers.IO) { NextPageFetcher(activity).fetch() }
                    if (feedKey != activity.feedToken) return
                    activity.currentPage++
                    val meta = envelope.meta
                    // Without meta, the page just loaded counts as the last one, so the feed is
                    // marked exhausted.
                    val lastPage = meta?.lastPage ?: activity.currentPage
                    activity.feedExhausted = activity.currentPage >= lastPage
                    items = activity.filterFeed(envelope.data ?: emptyList(), emptyList())
                }
                attempts++
                if (items.isEmpty() && !activity.feedExhausted && attempts < 10) continue
                val wasEmpty = activity.feedDramas.isEmpty()
                // New items go after existing ones, so [a, b] + [c] gives [a, b, c].
                activity.feedDramas = activity.feedDramas + items
                activity.onFeedUpdated()
                activity.updateFeedViews()
                if (activity.tabIndex != 0 || activity.feedSuspended) return
                // The first load that yields items starts playing the first drama.
                if (wasEmpty && activity.feedDramas.isNotEmpty()) { activity.resetPlayback(); activity.playDrama(activity.feedDramas.first()); return }
                // On refresh, playback moves to the next story if one exists; for example,
                // storyIndex 2 with 4 dramas plays index 3.
                if (refresh && activity.storyIndex + 1 < activity.feedDramas.size) { activity.storyIndex++; activity.resumeTarget = null; activity.resetPlayback(); activity.playDrama(activity.feedDramas[activity.storyIndex]); return }
                if (refresh) activity.showEndOfFeed()
                return
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that the broad Exception handler below does not swallow
            // it.
            throw e
        } catch (e: Exception) {
            if (activity.tabIndex == 0 && !activity.feedSuspended) {
                // With nothing loaded, a full error with a retry action is shown; otherwise a
                // short message leaves the existing items visible.
                if (activity.feedDramas.isEmpty()) {
                    activity.showError("Couldn’t load stories.", "Try again", FeedAction(activity, 1))
                    return
                }
                activity.showMessage("Couldn’t load more stories. Swipe up to retry.")
            }
        }
    }

}
