/*
 * Robolectric tests that run MainActivity against the shared TestStub server and check the home
 * feed from end to end: player and video cache setup, first load and the cached feed on restart,
 * paging, swipe thresholds, deep links, periodic saving and tab navigation. Each test starts the
 * activity and pumps the main looper with TestStub.idleUntil or shadowOf(Looper).idleFor. It then
 * asserts on activity fields, on visible texts and on the stub's request log. The surfaceOf and
 * swipe helpers find the gesture surface inside storyView and send it a synthetic DOWN, two MOVEs
 * and an UP, so swipe distances scale with the surface's laid-out height. ThemeUtils.cache lives
 * for the whole process, so a test that needs an empty video cache must clear it before launching.
 */
package tv.dalneno.mobile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.C
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import app.feed.FeedPageLoader
import app.feed.GestureSurfaceView
import app.feed.ThemeUtils
import app.feed.initVideoCache
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Home: player setup, first load and cached feed, load more, swipes, periodic save, tabs. */
@RunWith(RobolectricTestRunner::class)
class HomeFeedTest {
    /**
     * Every test reads and configures this one shared server; its log entries are matched by a
     * leading method and path, such as "GET /mobile/v1/feed".
     */
    private val stub = TestStub.server

    /**
     * When nothing is loaded, the nullable uri becomes the text "null" rather than null, so
     * comparisons with stub.url(...) fail until a media item is set instead of throwing.
     */
    private fun MainActivity.playingUrl() = player?.currentMediaItem?.localConfiguration?.uri.toString()

    private fun MainActivity.texts() = TestStub.visibleTexts(window.decorView)

    /**
     * Log order is kept, so last() is the most recent feed page request.
     */
    private fun feedLog() = stub.log().filter { it.startsWith("GET /mobile/v1/feed") }

    /**
     * Depth-first search that returns the first GestureSurfaceView. A subtree without one throws,
     * and runCatching turns that into null so the next sibling is tried. The exception escapes
     * only when the whole tree has no surface.
     */
    private fun surfaceOf(view: View): GestureSurfaceView {
        if (view is GestureSurfaceView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) {
            val found = runCatching { surfaceOf(view.getChildAt(i)) }.getOrNull()
            if (found != null) return found
        }
        throw NoSuchElementException()
    }

    /** Drags the story surface by [fraction] of its height (negative = up) in [ms], then lifts. */
    private fun swipe(activity: MainActivity, fraction: Float, ms: Long = 300) {
        val surface = surfaceOf(activity.storyView!!)
        val x = surface.width / 2f
        val y = surface.height / 2f
        // Worked example: fraction -0.3 on an 800-pixel surface gives dy = -240, so the finger
        // goes from 400 to 280 at ms/2 and to 160 at ms, and UP repeats the final point.
        val dy = surface.height * fraction
        // All events share down time t, and only the event times change with ms, so the same
        // distance over a smaller ms reads as a faster fling.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, at: Long, yy: Float) =
            surface.dispatchTouchEvent(MotionEvent.obtain(t, at, action, x, yy, 0))
        send(MotionEvent.ACTION_DOWN, t, y)
        send(MotionEvent.ACTION_MOVE, t + ms / 2, y + dy / 2)
        send(MotionEvent.ACTION_MOVE, t + ms, y + dy)
        send(MotionEvent.ACTION_UP, t + ms, y + dy)
        // The page animates out (180 ms) or back (160 ms) before the swipe counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    @Test
    fun startBuildsOneVideoCacheAndPlaysTheFirstEpisodeThroughIt() {
        // TestStub.launch() returns the activity controller, and get() unwraps the activity.
        val activity = TestStub.launch().get()
        assertTrue(TestStub.idleUntil { activity.player?.currentMediaItem != null })
        val manager = activity.playbackManager!!
        // One SimpleCache for the process: a second run returns the same one.
        assertTrue(manager.cache === ThemeUtils.cache && initVideoCache(activity) === manager.cache)
        val episode = activity.feedDramas[0].firstEpisode!!
        val key = ThemeUtils.episodeCacheKey(episode)
        // The first story's first episode is played under its episode cache key, so the player
        // item, its customCacheKey and the manager all agree on one key.
        assertEquals(stub.url("/media/video/1011.mp4"), activity.playingUrl())
        assertEquals(key, activity.player!!.currentMediaItem!!.localConfiguration!!.customCacheKey)
        assertEquals(key, manager.currentVideoId)
        assertTrue(activity.player!!.playWhenReady && manager.playing)
        // The next stories get a byte budget with the preload manager.
        val next = ThemeUtils.episodeCacheKey(activity.feedDramas[1].firstEpisode!!)
        assertTrue(manager.readBudgets.containsKey(next))
    }

    @Test
    fun whileAStoryPlaysTheNextOneIsPreloadedWithinItsAllowanceAndTheSwipePlaysItFromTheCache() {
        // A fresh video cache: nothing left from an earlier test of this JVM.
        ThemeUtils.cache = null
        val activity = TestStub.launch().get()
        // Auto-play next off, so that the first story stays current.
        activity.store.prefs.edit().putBoolean("autoNext", false).commit()
        assertTrue(TestStub.idleUntil { activity.playbackManager != null })
        val manager = activity.playbackManager!!
        val next = ThemeUtils.episodeCacheKey(activity.feedDramas[1].firstEpisode!!)
        // C.LENGTH_UNSET asks for cached bytes from offset 0 to the end of the resource, so any
        // positive count means the preload has written data for the second story.
        assertTrue(TestStub.idleUntil { manager.cache.getCachedBytes(next, 0L, C.LENGTH_UNSET.toLong()) > 0 })
        assertEquals(0, activity.storyIndex)
        assertTrue(stub.log().any { it.startsWith("GET /media/video/1021.mp4 ") })
        // The preload must have read at least one byte and no more than 512 * 1024 = 524,288 bytes
        // of the next story.
        assertTrue(manager.bytesReadByKey[next] as Long in 1..512L * 1024)
        // A negative fraction drags upward, which moves to the next story.
        swipe(activity, -0.3f)
        assertTrue(TestStub.idleUntil { activity.playingUrl() == stub.url("/media/video/1021.mp4") })
        // These flags show that the played story reused the preloaded source and read bytes
        // already in the cache.
        assertTrue(manager.sourceReused && manager.cachedBytes > 0)
    }

    @Test
    fun firstLoadShowsTheStubsFirstStoryAndASecondStartShowsTheCachedFeed() {
        // The controller is kept so the first activity can be taken through pause, stop and
        // destroy before the second launch.
        val first = TestStub.launch()
        val activity = first.get()
        assertTrue(activity.texts().contains("Moonlit Contract"))
        assertEquals((101..110).toList(), activity.feedDramas.map { it.id })
        val prefs = activity.getSharedPreferences("feed-startup-v1", Context.MODE_PRIVATE)
        assertEquals(activity.startup.buildFeedScope(), prefs.getString("scope", null))
        first.pause().stop().destroy()

        // Stub's feed down: the cached feed shows.
        stub.fail("/mobile/v1/feed", 1)
        val second = TestStub.launch().get()
        assertEquals((101..110).toList(), second.feedDramas.map { it.id })
        assertTrue(second.texts().contains("Moonlit Contract"))
        // The cached records are replaced by their manifests, which list every episode.
        assertTrue(TestStub.idleUntil { second.feedDramas[0].episodes.size == 5 })
        // The manifests request lists the cached ids in feed order, starting with 101 and 102.
        assertTrue(stub.log().any { it.startsWith("GET /mobile/v1/manifests?ids=101,102,") })
    }

    @Test
    fun aFailedEmptyFeedShowsThePlaceholderAndTryAgainLoadsIt() {
        val activity = TestStub.launch().get()
        // A cache older than ten minutes is not shown.
        val prefs = activity.getSharedPreferences("feed-startup-v1", Context.MODE_PRIVATE)
        // Backdating "at" by 601 seconds puts the saved feed just past the ten-minute limit of
        // 600,000 ms.
        prefs.edit().putLong("at", System.currentTimeMillis() - 601_000).commit()
        stub.fail("/mobile/v1/feed", 1)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val second = controller.get()
        val placeholder = "Couldn\u2019t load stories. Check your connection."
        assertTrue(TestStub.idleUntil { second.texts().contains(placeholder) })
        assertTrue(second.feedDramas.isEmpty())
        val button = findText(second.window.decorView, "Try again")
        // Only one failure was queued, so the request made by Try again succeeds.
        button.performClick()
        assertTrue(TestStub.idleUntil { second.feedDramas.isNotEmpty() })
        assertTrue(TestStub.idleUntil { second.texts().contains("Moonlit Contract") })
        assertFalse(second.texts().contains(placeholder))
    }

    @Test
    fun aDeepLinkedStoryJoinsTheFeedAndPlays() {
        // The link that Share writes; the system finds the activity through the manifest.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://streamly.example/vod/drama/120"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The system resolves the BROWSABLE VIEW intent to the declared activity, and asSubclass
        // fails the test if that class is not a MainActivity.
        val target = context.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        val activity = Robolectric.buildActivity(Class.forName(target).asSubclass(MainActivity::class.java), link).setup().get()
        assertTrue(TestStub.idleUntil { activity.playingUrl() == stub.url("/media/video/1201.mp4") })
        // Story 101 still leads the feed, and the linked drama 120 is appended at the end.
        assertEquals(listOf(101, 120), activity.feedDramas.map { it.id }.let { listOf(it.first(), it.last()) })
        assertFalse(activity.pendingResume)
    }

    /**
     * Uses the same search pattern as surfaceOf, but matches only a shown TextView with exactly
     * this text; isShown also rejects views whose ancestors are hidden.
     */
    private fun findText(view: View, text: String): View {
        if (view is android.widget.TextView && view.text.toString() == text && view.isShown) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) {
            val found = runCatching { findText(view.getChildAt(i), text) }.getOrNull()
            if (found != null) return found
        }
        throw NoSuchElementException(text)
    }

    @Test
    fun aSwipeUpShowsTheNextStoryAndPlaysItsEpisode() {
        val activity = TestStub.launch().get()
        val surface = surfaceOf(activity.storyView!!)
        val t = SystemClock.uptimeMillis()
        // While dragging, the next story's cover and title show below.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 200f, 0))
        // The finger moves 80 pixels up over 200 ms and stays down, so the next story's preview is
        // checked mid-drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10f, 120f, 0))
        assertTrue(activity.texts().contains("The Quiet Heiress"))
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10f, 120f, 0))
        // The index is still 0 right after UP because the change waits for the page animation,
        // which idleUntil then runs.
        assertEquals(0, activity.storyIndex)
        assertTrue(TestStub.idleUntil { activity.playingUrl() == stub.url("/media/video/1021.mp4") })
        assertEquals(1, activity.storyIndex)
        assertEquals("The Quiet Heiress", activity.currentDrama?.title)
        // A positive fraction drags downward and goes back to the first story.
        swipe(activity, 0.3f)
        assertTrue(TestStub.idleUntil { activity.playingUrl() == stub.url("/media/video/1011.mp4") })
    }

    @Test
    fun onlyALongDragOrAFastFlingSwipes() {
        val activity = TestStub.launch().get()
        // Slow and short (9.5% over 800 ms): the index stays put.
        swipe(activity, -0.095f, 800)
        assertEquals(0, activity.storyIndex)
        // The same distance over 20 ms is fast enough to count as a fling.
        swipe(activity, -0.095f, 20)
        assertEquals(1, activity.storyIndex)
        // A slow drag of 12% counts on distance alone, so the distance threshold lies between 9.5%
        // and 12% of the height.
        swipe(activity, -0.12f, 800)
        assertEquals(2, activity.storyIndex)
        // With animations off the swipe counts at once.
        Settings.Global.putFloat(activity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val surface = surfaceOf(activity.storyView!!)
        val t = SystemClock.uptimeMillis()
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 300f, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 10f, 200f, 0))
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10f, 200f, 0))
        // The index is checked with no looper idling at all.
        assertEquals(3, activity.storyIndex)
    }

    @Test
    fun theStandalonePlayerSwipesThroughEpisodesAndSaysWhereItEnds() {
        val activity = TestStub.launch().get()
        // Opens the standalone player on drama 101, which the test expects to have episodes 1011
        // to 1015.
        activity.openDetail(activity.feedDramas[0])
        assertTrue(TestStub.idleUntil { activity.dramaCache[101] != null && activity.player?.currentMediaItem != null })
        // A downward swipe on episode 1 has nowhere to go and only shows a message.
        swipe(activity, 0.3f)
        assertEquals("This is the first episode", activity.storyView!!.message.text.toString())
        // Each upward swipe plays the next episode, with URLs 1012 through 1015.
        for (n in 2..5) {
            swipe(activity, -0.3f)
            assertTrue(TestStub.idleUntil { activity.playingUrl() == stub.url("/media/video/101$n.mp4") })
        }
        swipe(activity, -0.3f)
        assertEquals("You\u2019re at the latest episode", activity.storyView!!.message.text.toString())
    }

    @Test
    fun reachingTheEndLoadsTheNextCursorPageWithOneStoryPerFamily() {
        val activity = TestStub.launch().get()
        // Seven swipes reach index 7, the eighth story, where the next page is requested.
        repeat(7) { swipe(activity, -0.3f) }
        assertTrue(TestStub.idleUntil { activity.feedDramas.size > 10 })
        // The last request is passed as the assertion message, so a failure prints it.
        assertTrue(feedLog().last(), feedLog().last().contains("cursor="))
        val ids = activity.feedDramas.map { it.id }
        assertEquals((101..110).toList(), ids.take(10))
        // 111, 115 and 118 share a family with a story already shown.
        assertEquals(listOf(112, 113, 114, 116, 117, 119, 120), ids.drop(10))
    }

    @Test
    fun swipingPastTheEndPlaysTheNextPageAndFailuresSayWhatToDo() {
        val activity = TestStub.launch().get()
        // The loads at stories 8, 9 and 10 fail; the swipe past the last story loads the next page.
        stub.fail("/mobile/v1/feed", 3)
        repeat(7) { swipe(activity, -0.3f) }
        assertTrue(TestStub.idleUntil {
            activity.storyView!!.message.text.toString() == "Couldn\u2019t load more stories. Swipe up to retry."
        })
        // Each swipe retries the load, and waiting for feedJob to finish keeps retries from
        // overlapping. These are the second and third queued failures, so the feed stays at 10.
        repeat(2) { swipe(activity, -0.3f); TestStub.idleUntil { activity.feedJob?.isActive != true } }
        assertEquals(10, activity.feedDramas.size)
        // The fourth request succeeds, and the swipe past the last story plays 112, the first new
        // story to survive the family filter.
        swipe(activity, -0.3f)
        assertTrue(TestStub.idleUntil { activity.currentDrama?.id == 112 })
        assertEquals(stub.url("/media/video/1121.mp4"), activity.playingUrl())
    }

    @Test
    fun withoutTheMobileFeedMorePagesComeFromTheCatalog() {
        val activity = TestStub.launch().get()
        // With the mobile feed off, loadMore(initial = false) fetches the next page from the
        // catalog instead.
        activity.useMobileFeed = false
        activity.loadMore(initial = false)
        assertTrue(TestStub.idleUntil { activity.feedDramas.size > 10 })
        assertTrue(activity.feedDramas.any { it.id == 130 })
        // The catalog gives a single page, after which the feed is marked exhausted.
        assertEquals(1, activity.currentPage)
        assertTrue(activity.feedExhausted)
    }

    @Test
    fun aStaleSessionsResultIsDropped() {
        val activity = TestStub.launch().get()
        val before = activity.feedDramas
        // The loader is given a session id that does not match the activity's current one.
        val job = activity.lifecycleScope.launch { FeedPageLoader("stale", activity).run() }
        assertTrue(TestStub.idleUntil { job.isCompleted })
        // The identity check proves the feed list object was not replaced.
        assertTrue(activity.feedDramas === before)
        assertFalse(stub.log().any { it.contains("session=stale") })
    }

    @Test
    fun progressIsSavedEveryFiveSecondsAndHistorySyncedEveryFifteen() {
        val activity = TestStub.launch().get()
        assertTrue(TestStub.idleUntil { activity.player?.currentMediaItem != null })
        activity.player!!.pause() // the 3 s clip must not end and move on while the test clock runs
        // Baseline count, so that only events posted after the clock advances are counted.
        val events = stub.log().count { it.startsWith("POST /mobile/v1/events") }
        val start = SystemClock.elapsedRealtime()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5_000))
        assertTrue(activity.progressSampled)
        assertTrue(activity.lastProgressSavedAt >= start)
        assertNotNull(activity.store.getFact(101)?.preview)
        // Together with the first 5 s, this reaches the 15 s history sync.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10_000))
        assertTrue(TestStub.idleUntil { stub.log().count { it.startsWith("POST /mobile/v1/events") } > events })
    }

    @Test
    fun eachTabOpensItsScreenAndBackReturnsHome() {
        val controller = TestStub.launch()
        val activity = controller.get()
        // Tab index mapped to a text that only that tab's screen shows.
        val expected = mapOf(1 to "Romance", 2 to "Continue watching", 3 to "Clear cache")
        for ((tab, text) in expected) {
            activity.tabs.getChildAt(tab).performClick()
            assertTrue(activity.texts().toString(), TestStub.idleUntil { activity.texts().contains(text) })
            assertEquals(tab, activity.tabIndex)
            // Leaving home pauses playback, and Back restores both the home tab and playback.
            assertFalse(activity.player!!.playWhenReady)
            activity.onBackPressedDispatcher.onBackPressed()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(0, activity.tabIndex)
            assertFalse(activity.texts().contains(text))
            assertTrue(activity.player!!.playWhenReady)
        }
        // Back on the home tab finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
