package app.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity

// Fetch full Drama records for a batch of dramas by id (off the main thread).
internal suspend fun fetchFullDramas(activity: MainActivity, dramas: List<Drama>): List<Drama> =
    withContext(Dispatchers.IO) { activity.mobileApi.fetchManifests(dramas.map { it.id }) }
