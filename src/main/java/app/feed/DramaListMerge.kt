package app.feed

import kotlinx.coroutines.CancellationException
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity

// Merge full Drama records into the already-displayed feed by id; on failure
// the feed is left unchanged.
internal suspend fun mergeDramaList(activity: MainActivity, dramas: List<Drama>) {
    try {
        val byId = fetchFullDramas(activity, dramas).associateBy { it.id }
        // Keeps feed order and length; ids missing from the response keep their old record.
        activity.feedDramas = activity.feedDramas.map { byId[it.id] ?: it }
        MainActivity.saveFeedCache(activity)
    } catch (error: CancellationException) {
        // Cancellation propagates; any other failure skips the save too.
        throw error
    } catch (error: Exception) {
    }
}
