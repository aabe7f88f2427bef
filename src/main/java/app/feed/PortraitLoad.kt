package app.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity

// Fetch the drama's "portrait" details (off the main thread).
internal suspend fun loadPortrait(activity: MainActivity, drama: Drama): Drama =
    withContext(Dispatchers.IO) { activity.repository.getDrama(drama.id, "portrait") }
