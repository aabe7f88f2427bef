package app.feed

import tv.dalneno.mobile.MainActivity
import tv.dalneno.mobile.MobileFeedPage

internal class MobileApiFetcher(private val activity: MainActivity, private val sessionId: String) {
    suspend fun fetch(): MobileFeedPage {
        // activity.feedCursor is read when fetch runs, not when the fetcher is built.
        return activity.mobileApi.fetchFeed(sessionId, activity.feedCursor)
    }
}
