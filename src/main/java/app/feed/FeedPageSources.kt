package app.feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity
import tv.dalneno.mobile.MobileFeedPage

/** The saved startup feed; [CachedDramasLoader] gives an empty list for anything unusable. */
@Suppress("UNCHECKED_CAST")
internal suspend fun loadCachedDramas(app: MainActivity): List<Drama> =
    coroutineScope(CachedDramasLoader(app, null) as suspend CoroutineScope.() -> List<Drama>)

/** The first mobile feed page of [sessionId], read from the activity's current cursor. */
internal suspend fun fetchFeedPage(sessionId: String, app: MainActivity): MobileFeedPage =
    MobileApiFetcher(app, sessionId).fetch()
