package tv.dalneno.mobile

import tv.dalneno.data.Drama

/**
 * A saved resume point: the drama, the episode number and the position in it. Every field has a
 * default, so Gson can read it from the legacy "history" list and from the watch facts.
 */
data class WatchProgress(
    val drama: Drama = Drama(),
    val episode: Int = 1,
    val positionMs: Long = 0,
    val updatedAt: Long = 0,
)
