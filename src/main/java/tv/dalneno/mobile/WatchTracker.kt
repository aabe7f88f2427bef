package tv.dalneno.mobile

import android.os.SystemClock
import androidx.media3.common.C
import tv.dalneno.data.Drama
import tv.dalneno.data.Episode

/**
 * Records, on every 250 ms tick, how much of the current episode was watched: the position,
 * duration, effective play time and viewed ranges of its EpisodeFact, and the story's resume
 * point. Facts change in memory only; the store is saved by the activity's periodic save.
 */
class WatchTracker(private val activity: MainActivity) {
    private var lastDramaId = 0
    private var lastEpisode = 0
    private var lastPositionMs = -1L
    private var lastTickAt = 0L

    fun update(drama: Drama?, episode: Episode?) {
        val player = activity.player
        if (drama == null || episode == null || player == null) { lastPositionMs = -1L; return }
        val now = SystemClock.elapsedRealtime()
        val position = player.currentPosition.coerceAtLeast(0L)
        val duration = player.duration.takeIf { it != C.TIME_UNSET && it > 0 } ?: episode.durationSeconds * 1000L
        val fact = activity.store.getOrCreateFact(drama)
        val ep = fact.episodes.getOrPut(episode.number) { EpisodeFact(number = episode.number) }
        // Time counts only while playing, and only for a step the clock can explain; a larger or
        // backward step is a seek and starts a new range.
        val step = position - lastPositionMs
        val sameEpisode = drama.id == lastDramaId && episode.number == lastEpisode && lastPositionMs >= 0
        if (sameEpisode && player.isPlaying && step > 0 && step <= (now - lastTickAt) * player.playbackParameters.speed + 500) {
            ep.effectiveMs += step
            val last = ep.ranges.lastOrNull()
            ep.ranges = if (last != null && last.end == lastPositionMs) ep.ranges.dropLast(1) + last.copy(end = position)
                else ep.ranges + ViewedRange(lastPositionMs, position)
        }
        ep.positionMs = position
        ep.durationMs = duration
        ep.updatedAt = System.currentTimeMillis()
        if (ep.viewed()) fact.watchedAt = ep.updatedAt
        // Past episode 1 the story counts as converted, as for migrated history.
        if (episode.number > 1) fact.converted = true
        val progress = WatchProgress(drama = fact.drama, episode = episode.number, positionMs = position, updatedAt = ep.updatedAt)
        if (activity.standalone) { fact.resume = progress; fact.hasDetailProgress = true } else fact.preview = progress
        lastDramaId = drama.id; lastEpisode = episode.number; lastPositionMs = position; lastTickAt = now
    }
}
