package tv.dalneno.mobile

import tv.dalneno.data.Drama

/**
 * Each construction creates its own episodes map, so default instances never share mutable state.
 */
data class StoryFact(
    var drama: Drama = Drama(),
    val episodes: MutableMap<Int, EpisodeFact> = mutableMapOf(),
    var exposedAt: Long = 0,
    var skippedAt: Long = 0,
    var watchedAt: Long = 0,
    var blocked: Boolean = false,
    var resume: WatchProgress? = null,
    var preview: WatchProgress? = null,
    var hasDetailProgress: Boolean = false,
    var failureUntil: Long = 0,
    var legacy: Boolean = false,
    var converted: Boolean = false
) {
    // A story already taken up (past episode 1, or watched in the detail player) is not prompted again.
    fun shouldSuppressPrompt(): Boolean = converted || hasDetailProgress
}
