/*
 * Tracks how long media has played and which positions were covered, from periodic samples of
 * wall-clock time and playback position. Each sample credits the time since the previous one only
 * when that previous sample said playing. It also records a forward position move as a covered
 * interval, keeping the list sorted and merged. resetPosition moves the baseline without crediting
 * anything, so a jump across it is never counted as covered.
 */
package tv.dalneno.data;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public final class WatchLedger {
    /**
     * Sum of wall-clock gaps between samples whose earlier sample was playing.
     */
    private long watchedMs;
    /**
     * Null until the first sample or reset, so the first sample credits nothing.
     */
    private Long lastTime;
    private long lastPosition;
    private boolean playing;
    /**
     * Covered position ranges as (start, end) pairs; after each merge they are sorted by start and
     * neither overlap nor touch.
     */
    private final List<Pair> intervals = new ArrayList();

    /**
     * Copies each interval into a two-element list [start, end].
     */
    public final List<List<Long>> ranges() {
        List<Pair> source = this.intervals;
        Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10));
        for (Pair interval : source) {
            destination.add(CollectionsKt.listOf(new Long[]{(Long) interval.getFirst(), (Long) interval.getSecond()}));
        }

        return (List) destination;
    }

    public final long getWatchedMs() {
        return this.watchedMs;
    }

    /**
     * Sums the merged intervals, so positions watched twice count once.
     */
    public final long coverage() {
        long total = 0;
        for (Pair interval : this.intervals) {
            total += ((Number) interval.getSecond()).longValue() - ((Number) interval.getFirst()).longValue();
        }
        return total;
    }

    public final void sample(long nowMs, long positionMs, boolean isPlaying) {
        Long previousTime = this.lastTime;
        if (previousTime != null && this.playing) {
            // A clock that went backwards adds zero rather than a negative gap.
            this.watchedMs += RangesKt.coerceAtLeast(nowMs - previousTime.longValue(), 0L);

            // Only a forward move adds coverage, with its start clamped at 0; a backward seek or a
            // stalled position adds none.
            if (positionMs > this.lastPosition) {
                this.intervals.add(new Pair(Long.valueOf(RangesKt.coerceAtLeast(this.lastPosition, 0L)), Long.valueOf(positionMs)));

                // Sort by start and merge overlapping or touching intervals.
                ArrayList merged = new ArrayList();
                for (Pair interval : CollectionsKt.sortedWith(this.intervals, new Comparator<Pair>() {
                    @Override
                    public final int compare(Pair first, Pair second) {
                        return ComparisonsKt.compareValues((Long) first.getFirst(), (Long) second.getFirst());
                    }
                })) {
                    Pair last = (Pair) (merged.isEmpty() ? null : merged.get(merged.size() - 1));
                    // Touching intervals merge too: (0, 5000) and (5000, 8000) become (0, 8000),
                    // while (0, 5000) absorbs (3000, 4000) and keeps its end of 5000.
                    if (last != null && ((Number) interval.getFirst()).longValue() <= ((Number) last.getSecond()).longValue()) {
                        merged.set(CollectionsKt.getLastIndex(merged), new Pair(last.getFirst(), Long.valueOf(Math.max(((Number) last.getSecond()).longValue(), ((Number) interval.getSecond()).longValue()))));

                    } else {
                        merged.add(interval);
                    }
                }
                this.intervals.clear();
                this.intervals.addAll(merged);
            }
        }
        // The baseline is updated on every call, including the first and non-playing ones.
        this.lastTime = Long.valueOf(nowMs);
        this.lastPosition = positionMs;
        this.playing = isPlaying;
    }

    /**
     * Sets only the baseline, so the move since the last sample is neither timed nor added to
     * coverage.
     */
    public final void resetPosition(long nowMs, long positionMs, boolean isPlaying) {
        this.lastTime = Long.valueOf(nowMs);
        this.lastPosition = positionMs;
        this.playing = isPlaying;
    }
}
