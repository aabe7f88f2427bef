package tv.dalneno.mobile

data class EpisodeFact(
    val number: Int = 1,
    var positionMs: Long = 0,
    var durationMs: Long = 0,
    var effectiveMs: Long = 0,
    var ranges: List<ViewedRange> = emptyList(),
    var updatedAt: Long = 0
) {
    /**
     * Ranges ending before they start add zero. Overlaps are not merged. Example: 0–4000 and
     * 6000–9000 give 7000.
     */
    fun coveredMs(): Long = ranges.sumOf { (it.end - it.start).coerceAtLeast(0L) }

    // Complete once the viewed ranges cover at least 90% of the duration.
    fun complete(): Boolean = durationMs > 0 && coveredMs() >= durationMs * 0.9

    // Viewed when complete, or after 15 s of effective playback (half the duration for shorter episodes).
    fun viewed(): Boolean = complete() || effectiveMs >= if (durationMs > 0) minOf(15_000L, durationMs / 2) else 15_000L
}
