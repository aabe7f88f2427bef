/*
 * Fetches the drama behind a watch-progress entry from the activity's repository, keyed by its id.
 */
package app.feed

import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity
import tv.dalneno.mobile.WatchProgress

internal suspend fun fetchDrama(activity: MainActivity, progress: WatchProgress): Drama {
    return activity.repository.getDrama(progress.drama.id, "portrait", true)
}
