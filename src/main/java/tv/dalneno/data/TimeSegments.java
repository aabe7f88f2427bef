/*
 * Formats epoch milliseconds as UTC calendar days and splits short time spans at UTC day
 * boundaries.
 */
package tv.dalneno.data;

import kotlin.Pair;

import kotlin.collections.CollectionsKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeSegments {
    public static final TimeSegments INSTANCE = new TimeSegments();

    private TimeSegments() {
    }

    public final String day(long ms) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(new Date(ms));
    }

    /** Splits [from, to) at UTC midnights; empty spans and spans over two minutes give no segments. */
    public final List<Pair> utc(long from, long to) {
        if (to <= from || to - from > 120000L) {
            return CollectionsKt.emptyList();
        }
        ArrayList segs = new ArrayList();
        long cursor = from;
        while (cursor < to) {
            // The next boundary is the start of the following UTC day. For example, from 86399000
            // to 86401000 gives (86399000, 86400000) and (86400000, 86401000).
            long segEnd = Math.min(to, (cursor / 86400000L + 1) * 86400000L);

            segs.add(new Pair(Long.valueOf(cursor), Long.valueOf(segEnd)));
            cursor = segEnd;
        }
        return segs;
    }
}
