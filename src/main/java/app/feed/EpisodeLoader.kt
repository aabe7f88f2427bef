package app.feed

import kotlinx.coroutines.CancellationException
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity

/**
 * Coroutine that waits for a pending job, makes sure the drama is cached,
 * then advances to the next episode.
 *
 * Each coroutine captures its own [capturedSwitchCount] and bails if the
 * count changed while waiting.
 */
class EpisodeLoader(
    private val capturedSwitchCount: Int,
    private val expectedEpisodeNumber: Int?,
    private val currentDrama: Drama,
    private val activity: MainActivity,
) {
    suspend fun run() {
        try {
            // Wait for the pending job, if any
            activity.loadJob?.join()
            // The user moved to another episode while waiting, so this load is abandoned.
            if (capturedSwitchCount != activity.episodeSwitchCount) return
            if (expectedEpisodeNumber != activity.currentEpisode?.number) return
            // Fetch the drama if it isn't cached yet
            val drama = currentDrama
            if (activity.dramaCache[drama.id] == null) {
                val fetched = activity.repository.getDrama(drama.id, forceRefresh = true)
                // The feed drama's familyId and completionStatus replace the fetched values.
                activity.dramaCache[drama.id] = fetched.copy(
                    familyId = drama.familyId,
                    completionStatus = drama.completionStatus
                )
            }
            // Checked again because the fetch suspended, and the count may have changed meanwhile.
            if (capturedSwitchCount == activity.episodeSwitchCount) {
                if (expectedEpisodeNumber == activity.currentEpisode?.number) {
                    activity.playNextEpisode()
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown, not turned into a retry message.
            throw e
        } catch (e: Exception) {
            // The error shows only if the user is still on the same episode.
            if (capturedSwitchCount == activity.episodeSwitchCount)
                activity.showMessage("Couldn\u2019t load next episode. Tap to retry.")
        }
    }
}
