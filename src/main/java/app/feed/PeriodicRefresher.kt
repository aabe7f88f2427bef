package app.feed

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import tv.dalneno.mobile.MainActivity

internal class PeriodicRefresher(private val activity: MainActivity) {
    /** Ticks every 250 ms while active; every 20th and 60th tick also does heavier work. */
    suspend fun run() {
        var tick = 0
        while (currentCoroutineContext().isActive) {
            delay(250)
            activity.watchTracker?.update(activity.currentDrama, activity.currentEpisode)
            activity.updateProgress()
            activity.updateControls()
            // At 250 ms per tick, progress saves every 5 s and history syncs every 15 s. Tick 60
            // does both.
            if (++tick % 20 == 0) activity.saveWatchProgress()
            if (tick % 60 == 0) activity.syncHistory()
        }
    }

}
