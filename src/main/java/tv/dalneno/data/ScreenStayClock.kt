/*
 * Measures how long a screen visit stays in front by turning monotonic elapsed time into
 * wall-clock segments. enter opens a visit and closes the previous one with a page_switch sample,
 * pause closes it, and sample reports the time since the last call. Each sample moves the private
 * baselines forward, and the wall baseline follows monotonic time rather than the reported clock.
 */
package tv.dalneno.data

import kotlin.math.abs
import kotlin.math.min

class ScreenStayClock {

    var current: Visit? = null
        private set

    data class Visit(
        val owner: String,
        val screen: String,
        val instance: String,
        val id: String,
    )

    data class Segment(
        val visit: Visit,
        val seq: Int,
        val start: Long,
        val end: Long,
        val reason: String,
        val clockAnomaly: Boolean,
    )

    private var monotonic = 0L
    private var wall = 0L
    private var sequence = 0

    fun enter(visit: Visit, monotonicMs: Long, wallClockMs: Long): List<Segment> {
        val previous = current
        // Same owner and screen is a no-op even when instance or id differ, so the current visit
        // is kept.
        if (previous?.owner == visit.owner && previous?.screen == visit.screen) return emptyList()
        val segments = sample(monotonicMs, wallClockMs, "page_switch")
        current = visit
        monotonic = monotonicMs
        wall = wallClockMs
        sequence = 0
        // The enter marker, numbered 0 for the new visit, comes before the previous visit's
        // closing segments.
        return listOf(Segment(visit, 0, wallClockMs, wallClockMs, "enter", false)) + segments
    }

    fun pause(owner: String, monotonicMs: Long, wallClockMs: Long): List<Segment> {
        if (current?.owner != owner) return emptyList()
        val segments = sample(monotonicMs, wallClockMs, "pause")
        current = null
        return segments
    }

    fun sample(monotonicMs: Long, wallClockMs: Long, reason: String = "heartbeat"): List<Segment> {
        val visit = current ?: return emptyList()
        // A monotonic value behind the baseline yields no segments and leaves the baselines
        // unchanged.
        val elapsed = (monotonicMs - monotonic).coerceAtLeast(0)
        if (elapsed == 0L) return emptyList()
        val expected = wall + elapsed
        // Wall clock drifting more than 5 s from the monotonic estimate marks the segments as anomalous
        val anomaly = abs(wallClockMs - expected) > 5_000L
        val segments = mutableListOf<Segment>()
        var cursor = wall
        // Split the elapsed time at day boundaries
        while (cursor < expected) {
            // Example: wall 86_399_000 plus 3_000 ms elapsed gives two segments, ending at
            // 86_400_000 and 86_402_000, numbered in sequence.
            val day = cursor / 86_400_000L
            val end = min(expected, (day + 1) * 86_400_000L)
            segments += Segment(visit, ++sequence, cursor, end, reason, anomaly)
            cursor = end
        }
        monotonic = monotonicMs
        wall = expected
        return segments
    }
}
