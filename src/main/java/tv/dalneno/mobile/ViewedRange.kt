package tv.dalneno.mobile

/**
 * A stretch of an episode that was actually played, in ms from the episode start.
 */
data class ViewedRange(
    val start: Long = 0,
    val end: Long = 0,
)
