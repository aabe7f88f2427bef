/*
 * Loads a drama's portrait details, keeps the caller's familyId and completionStatus, caches the
 * result and binds it to the story view, then starts playback unless an episode already plays.
 * Comparing requestId with activity.latestRequestId drops stale results.
 */
package app.feed

import android.util.Log
import kotlinx.coroutines.CancellationException
import tv.dalneno.data.Drama
import tv.dalneno.data.CatalogHttpKt
import tv.dalneno.mobile.MainActivity

// Fetch the portrait details, enrich + cache the drama, then start playback:
// the requested episode or the first playable one.
internal suspend fun loadDramaDetail(
    drama: Drama,
    requestId: Int,
    activity: MainActivity,
    startEpisodeNumber: Int?,
    startPositionMs: Long,
    autoPlay: Boolean,
) {
    try {
        val enriched = loadPortrait(activity, drama)
            .copy(
                familyId = drama.familyId,
                completionStatus = drama.completionStatus,
            )
        // A newer request has superseded this one, so its result must not overwrite shared
        // activity state.
        if (requestId != activity.latestRequestId) return
        activity.dramaCache[enriched.id] = enriched
        activity.currentDrama = enriched
        activity.storyView?.bindDrama(enriched)

        val episodes = CatalogHttpKt.playableEpisodes(enriched)
        if (activity.currentEpisode != null) activity.queueDownloads()
        // When an episode is already playing, only downloads are queued and playback is not
        // restarted.
        if (activity.currentEpisode != null) return

        val target = when {
            // A requested number with no matching episode gets no fallback; it reaches the message
            // below.
            startEpisodeNumber != null -> episodes.firstOrNull { it.number == startEpisodeNumber }
            else -> episodes.firstOrNull()
        } ?: run {
            activity.showMessage("No playable episodes available.")
            return
        }
        activity.playEpisode(
            episode = target,
            startPositionMs = if (startEpisodeNumber == null || target.number == startEpisodeNumber) {
                startPositionMs
            } else {
                0L
            },
            autoPlay = autoPlay,
        )
    } catch (error: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a load failure.
        throw error
    } catch (error: Exception) {
        Log.w("CatalogLoad", "Detail load failed: ${error.javaClass.simpleName}")
        // Failures of stale requests stay silent.
        if (requestId == activity.latestRequestId) {
            activity.showMessage(
                if (activity.currentEpisode == null) "Couldn’t load episodes. Tap to retry."
                else "Playing preview. Episode list unavailable — tap to retry."
            )
        }
    }
}
