package tv.dalneno.data;

import S1.b_2;

import T1.k_2;
import T1.o_2;

import com.bumptech.glide.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Tracks wall-clock time spent playing and the media positions covered, kept as sorted, disjoint
 * intervals.
 */
public final class WatchLedger {
    private long watchedMs;
    private Long lastTime;
    private long lastPosition;
    private boolean playing;
    private final List<b_2> intervals = new ArrayList();

    /**
     * Each interval becomes a two-element [start, end] list, in merged order.
     */
    public final List<List<Long>> ranges() {
        List<b_2> source = this.intervals;
        Collection destination = new ArrayList(k_2.q0(source));
        for (b_2 interval : source) {
            destination.add(d_2.M(new Long[]{(Long) interval.m, (Long) interval.n}));
        }

        return (List) destination;
    }

    public final long getWatchedMs() {
        return this.watchedMs;
    }

    /**
     * Summing the lengths counts each position once, because intervals are merged on every add.
     */
    public final long coverage() {
        long total = 0;
        for (b_2 interval : this.intervals) {
            total += ((Number) interval.n).longValue() - ((Number) interval.m).longValue();
        }
        return total;
    }

    public final void sample(long nowMs, long positionMs, boolean isPlaying) {
        Long previousTime = this.lastTime;
        // Time between samples counts only if the previous sample reported playing; the first
        // sample just sets the baseline.
        if (previousTime != null && this.playing) {
            this.watchedMs += d_2.k(nowMs - previousTime.longValue(), 0L);

            // Only forward progress records coverage; a backward jump or a stalled position adds
            // no interval.
            if (positionMs > this.lastPosition) {
                this.intervals.add(new b_2(Long.valueOf(d_2.k(this.lastPosition, 0L)), Long.valueOf(positionMs)));

                // Sort by start and merge overlapping or touching intervals.
                ArrayList merged = new ArrayList();
                for (b_2 interval : (List<b_2>) o_2.D0(this.intervals, new Comparator<b_2>() {
                    @Override
                    public final int compare(b_2 first, b_2 second) {
                        return Y0.d_2.h((Long) first.m, (Long) second.m);
                    }
                })) {
                    b_2 last = (b_2) (merged.isEmpty() ? null : merged.get(merged.size() - 1));
                    // Touching intervals merge too, e.g. [0, 5000] and [5000, 8000] become [0,
                    // 8000].
                    if (last != null && ((Number) interval.m).longValue() <= ((Number) last.n).longValue()) {
                        merged.set(d_2.B(merged), new b_2(last.m, Long.valueOf(Math.max(((Number) last.n).longValue(), ((Number) interval.n).longValue()))));

                    } else {
                        merged.add(interval);
                    }
                }
                this.intervals.clear();
                this.intervals.addAll(merged);
            }
        }
        this.lastTime = Long.valueOf(nowMs);
        this.lastPosition = positionMs;
        this.playing = isPlaying;
    }

    /**
     * Moves the baseline without counting time or coverage, so a seek between samples is not
     * recorded as watched.
     */
    public final void resetPosition(long nowMs, long positionMs, boolean isPlaying) {
        this.lastTime = Long.valueOf(nowMs);
        this.lastPosition = positionMs;
        this.playing = isPlaying;
    }
}
