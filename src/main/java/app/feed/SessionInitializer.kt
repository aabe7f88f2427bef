package app.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.mobile.MainActivity

/**
 * Background coroutine that initializes the video cache and media playback manager.
 */
class SessionInitializer(private val app: MainActivity) {
    suspend fun run() {
        val cache = withContext(Dispatchers.IO) { initVideoCache(app) }
        app.playbackManager = MobilePlaybackManager(app, cache)
        // Playback starts only if the app is visible and an episode is selected.
        if (app.inForeground && app.currentEpisode != null) {
            app.startPlayback()
        }
    }
}
