/*
 * These tests pin exact outputs for the model rules: which episodes are playable and in what
 * order, episode cache keys, the watch ledger's played time and coverage, UTC day splits, screen
 * stay segments, session renewal, and when an EpisodeFact counts as viewed or complete. Each test
 * builds its own objects, so no state is shared between tests.
 */
package tv.dalneno.data

import app.feed.ThemeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.dalneno.mobile.EpisodeFact
import tv.dalneno.mobile.ViewedRange

/** Job 37: the model rules the player, progress and analytics rest on. */
class ModelRulesTest {
    @Test
    fun playableEpisodesNextAndCacheKey() {
        val drama = Drama(id = 1, episodes = listOf(
            Episode(id = 13, number = 3, videoUrl = "v3"),
            Episode(id = 11, number = 1, videoUrl = " ", videoUrls = linkedMapOf("a" to "", "b" to "v1b")),
            Episode(id = 12, number = 2, portraitVideoUrl = "p2"),
            Episode(id = 31, number = 3, videoUrl = "dup"),
            Episode(id = 15, number = 5, videoUrl = "v5"),
        ))
        val playable = CatalogHttpKt.playableEpisodes(drama)
        // Episode 2 has only a portrait URL and is dropped, the second number 3 (id 31) loses to
        // the first (id 13), and the rest come back sorted by number.
        assertEquals(listOf(11, 13, 15), playable.map { it.id })
        // The blank videoUrl and the empty "a" entry are skipped, so "v1b" is chosen.
        assertEquals("v1b", ModelsKt.preferredVideoUrl(playable[0]))
        // Number 4 is missing, so the next episode after 3 is number 5, and nothing follows number
        // 5.
        assertEquals(15, CatalogHttpKt.nextAfter(playable, 3)!!.id)
        assertNull(CatalogHttpKt.nextAfter(playable, 5))
        val key = ThemeUtils.episodeCacheKey(playable[1])
        assertTrue(key, key.matches(Regex("[0-9a-f]{64}")))
        // The key is 64 lowercase hex characters; the title does not change it, but assetRevision
        // and videoUrl do.
        assertEquals(key, ThemeUtils.episodeCacheKey(playable[1].copy(title = "renamed")))
        assertNotEquals(key, ThemeUtils.episodeCacheKey(playable[1].copy(assetRevision = "r2")))
        assertNotEquals(key, ThemeUtils.episodeCacheKey(playable[1].copy(videoUrl = "v3b")))
    }

    @Test
    fun watchLedgerCountsPlayedTimeAndMergedCoverage() {
        // The first argument is the clock and the second the position, so a step counts only when
        // the previous sample was playing.
        val ledger = WatchLedger()
        ledger.sample(0, 0, true)
        ledger.sample(5_000, 5_000, true)
        ledger.sample(8_000, 8_000, false)
        ledger.sample(20_000, 8_000, true) // paused before: no time
        ledger.resetPosition(20_000, 30_000, true) // a seek is not watched
        ledger.sample(22_000, 32_000, true)
        ledger.sample(23_000, 31_000, true) // backwards: time, no coverage
        // 8 000 ms before the pause, 2 000 after the seek and 1 000 for the backward step add up
        // to 11 000.
        assertEquals(11_000, ledger.watchedMs)
        assertEquals(listOf(listOf(0L, 8_000L), listOf(30_000L, 32_000L)), ledger.ranges())
        assertEquals(10_000, ledger.coverage())
    }

    @Test
    fun clocksSplitAtUtcMidnightAndSessionsRenew() {
        val midnight = 86_400_000L
        assertEquals(listOf(Pair(midnight - 1_000, midnight), Pair(midnight, midnight + 1_000)),
            TimeSegments.INSTANCE.utc(midnight - 1_000, midnight + 1_000))
        // A span of just over 120 000 ms gives no segments at all.
        assertTrue(TimeSegments.INSTANCE.utc(0, 120_001).isEmpty())
        assertEquals("1970-01-02", TimeSegments.INSTANCE.day(midnight))
        val clock = ScreenStayClock()
        val home = ScreenStayClock.Visit("a", "home", "i1", "v1")
        assertEquals(listOf("enter"), clock.enter(home, 1_000, midnight - 2_000).map { it.reason })
        assertTrue(clock.enter(home.copy(instance = "i2"), 1_500, midnight - 1_500).isEmpty())
        val switched = clock.enter(ScreenStayClock.Visit("a", "me", "i3", "v3"), 4_000, midnight + 1_000)
        // A move from 1 000 to 4 000 ms of monotonic time runs from 2 000 ms before to 1 000 ms
        // after midnight, so it splits into two page_switch segments.
        assertEquals(listOf(Triple("enter", 0, 0L), Triple("page_switch", 1, 2_000L), Triple("page_switch", 2, 1_000L)),
            switched.map { Triple(it.reason, it.seq, it.end - it.start) })
        // The wall clock 10 s off the monotonic estimate marks the segment.
        assertEquals(listOf(true), clock.pause("a", 5_000, midnight + 12_000).map { it.clockAnomaly })
        assertTrue(clock.sample(6_000, midnight + 13_000).isEmpty())
        assertFalse(SessionPolicy.INSTANCE.renew(1_000, 1_000 + 1_799_999))
        assertTrue(SessionPolicy.INSTANCE.renew(1_000, 1_000 + 1_800_000))
        // A last time later than now, or a last time of zero, also starts a new session.
        assertTrue(SessionPolicy.INSTANCE.renew(5_000, 4_000))
        assertTrue(SessionPolicy.INSTANCE.renew(0, 4_000))
    }

    @Test
    fun episodeFactViewedAndComplete() {
        val fact = EpisodeFact(durationMs = 10_000, ranges = listOf(ViewedRange(0, 4_000), ViewedRange(5_000, 9_000)))
        assertFalse(fact.complete())
        fact.ranges = fact.ranges + ViewedRange(9_000, 10_000)
        // With 9 000 of 10 000 ms covered and a 1 000 ms gap left, the fact counts as complete and
        // as viewed, even with no effective time.
        assertTrue(fact.complete() && fact.viewed())
        // Viewed after 15 s of play, or half of a shorter episode.
        assertEquals(listOf(false, true), listOf(4_999L, 5_000L).map { EpisodeFact(durationMs = 10_000, effectiveMs = it).viewed() })
        assertEquals(listOf(false, true), listOf(14_999L, 15_000L).map { EpisodeFact(durationMs = 60_000, effectiveMs = it).viewed() })
        // With no duration, the 15 s rule alone applies.
        assertTrue(EpisodeFact(effectiveMs = 15_000).viewed())
    }
}
