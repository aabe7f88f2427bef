/*
 * Drives the Me tab of MainActivity through its visible labels, against the shared stub server
 * that TestStub.launch starts. Taps go through click, which searches the latest dialog that is
 * still showing before the activity window. After each tap the main looper runs its pending work
 * once. Each test then reads back one or more of these: the store's preferences, the queued events
 * in the event database, the cache folders and content database, or the shown texts.
 */
package tv.dalneno.mobile

import android.content.DialogInterface
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.C
import app.feed.ThemeUtils
import com.bumptech.glide.Glide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The Me tab: toggles, default subtitles, privacy, cache size and Clear cache, history and recommendation resets. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /** The first shown TextView whose text is [text], else the first that starts with it. */
    private fun find(root: View, text: String, exact: Boolean = true): TextView? {
        // Only a shown TextView matches. With exact the whole text must be equal; otherwise the
        // text need only start with the given one.
        if (root is TextView && root.isShown && (if (exact) root.text.toString() == text else root.text.startsWith(text))) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text, exact)?.let { return it }
        // Only a call whose root has no parent view, such as a window's decor view, falls back to
        // a second, prefix pass over the whole tree; inner calls just return null. So "Default
        // subtitles" misses the label "Default subtitles · Auto" on the exact pass and finds it on
        // the prefix pass.
        return if (exact && root.parent !is View) find(root, text, false) else null
    }

    private fun click(a: MainActivity, prefix: String) {
        // A dialog that is still showing is searched first, so a choice such as "Off" in the
        // subtitles dialog wins over any matching text behind it.
        val root = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: a.window.decorView
        val view = find(root, prefix) ?: find(a.window.decorView, prefix)
        assertTrue("no view \"$prefix\"", view != null)
        view!!.performClick()
        // The condition holds at once, so this only runs the main looper's due work once, without
        // waiting for anything.
        TestStub.idleUntil { true }
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestStub.idleUntil { true }
    }

    /**
     * Parses each payload row of the events table with the store's own Gson and keeps its type.
     * The sequence ends at the first failed moveToNext, and use closes the cursor once toList has
     * read it all.
     */
    private fun queuedTypes(a: MainActivity): List<String> =
        a.store.eventDb.readableDatabase.rawQuery("SELECT payload FROM events", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }
                .map { a.store.eventDb.gson.fromJson(it, MobileEvent::class.java).type }.toList()
        }

    /**
     * The size value is the second child of the row holding the "Cache size" label, so this
     * depends on that row's layout.
     */
    private fun sizeLabel(a: MainActivity): TextView = (find(a.window.decorView, "Cache size")!!.parent as ViewGroup).getChildAt(1) as TextView

    @Test
    fun meTabTogglesAutoNextSetsSubtitlesAndShowsPrivacy() {
        val a = TestStub.launch().get()
        click(a, "Me")
        val texts = TestStub.visibleTexts(a.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("Auto-play next episode", "Data saver", "Default subtitles \u00b7 Auto",
            "Clear cache", "Clear watch history", "Reset recommendations", "Privacy & data")))

        click(a, "Default subtitles")
        click(a, "Off")
        assertEquals("off", a.store.getSubtitleMode())
        assertTrue(find(a.window.decorView, "Default subtitles \u00b7 Off") != null)

        click(a, "Privacy & data")
        val privacy = find(ShadowDialog.getLatestDialog().window!!.decorView, "Streamly stores")!!
        assertTrue(privacy.isTextSelectable && privacy.parent is ScrollView)
        // Closes the privacy dialog so that the next click searches the activity window rather
        // than this still-showing dialog.
        ShadowDialog.getLatestDialog().dismiss()

        // With auto-next off, the end of the episode stops on a replay notice instead of moving on.
        click(a, "Auto-play next episode")
        assertFalse(a.store.prefs.getBoolean("autoNext", true))
        val episode = a.currentEpisode
        click(a, "Home")
        assertTrue(TestStub.idleUntil { "Episode finished. Tap to replay." in TestStub.visibleTexts(a.window.decorView) })
        assertEquals(episode, a.currentEpisode)
    }

    @Test
    fun dataSaverStopsPreloadingTheNextStories() {
        // A fresh video cache; the third story's video answers late, so its preload is still being prepared when Data saver stops the manager.
        ThemeUtils.cache = null
        // The stub holds back only the next reply for this path, by 3 s.
        TestStub.server.delay("/media/video/1031.mp4", 3000)
        val seen = TestStub.server.log().size
        val a = TestStub.launch().get()
        assertTrue(TestStub.idleUntil { a.playbackManager != null })
        assertTrue(TestStub.idleUntil { a.playbackManager!!.readBudgets.isNotEmpty() })
        click(a, "Me")
        // The stub logs a request before it holds the reply, so this sees the video request while
        // its answer is still delayed.
        assertTrue(TestStub.idleUntil { TestStub.server.log().drop(seen).any { it.startsWith("GET /media/video/1031.mp4 ") } })
        // The playback thread holds its messages until the period's "prepared" is queued behind the stop.
        val looper = shadowOf(a.player!!.playbackLooper)
        looper.pause()
        // Waits until bytes from position 0 of the third feed drama's first episode sit in the
        // playback manager's cache under its ThemeUtils key.
        val third = ThemeUtils.episodeCacheKey(a.feedDramas[2].firstEpisode!!)
        assertTrue(TestStub.idleUntil { a.playbackManager!!.cache.getCachedBytes(third, 0L, C.LENGTH_UNSET.toLong()) > 0 })
        Thread.sleep(800)
        click(a, "Data saver")
        assertTrue(a.store.prefs.getBoolean("dataSaver", false))
        // Messages held on the paused playback thread run only now, after Data saver is already
        // on.
        looper.unPause()
        Thread.sleep(800)
        click(a, "Home")
        assertTrue(TestStub.idleUntil { a.player!!.isPlaying })
        MainActivity.moveStory(a, 1)
        // After MainActivity.moveStory no read budgets are left, which the test takes as
        // preloading having stopped.
        assertTrue(a.playbackManager!!.readBudgets.isEmpty())
    }

    @Test
    fun cacheSizeShowsTheFoldersAndClearCacheEmptiesThem() {
        // A fresh process: no video cache or Glide left from an earlier test of this JVM, both on another cacheDir.
        ThemeUtils.cache = null
        Glide.tearDown()
        val a = TestStub.launch().get()
        val video = File(a.cacheDir, "video-v1")
        val images = File(a.cacheDir, "image-v1")
        val db = a.getDatabasePath("mobile-content-v1.db")
        // Leaves out files named journal, cached_content_index* and *.uid, so only stored content
        // counts, and those files may remain after Clear cache.
        fun files(dir: File) = dir.walkTopDown().filter { it.isFile && it.name != "journal" && !it.name.startsWith("cached_content_index") && !it.name.endsWith(".uid") }.toList()
        // Opens the content database read-only on each call and counts the rows of its entries
        // table.
        fun entries() = SQLiteDatabase.openDatabase(db.path, null, SQLiteDatabase.OPEN_READONLY).use { DatabaseUtils.queryNumEntries(it, "entries") }
        // Nothing writes the catalog cache yet (issue 12); one stored response stands for it.
        a.repository.store.putEntry(a.repository.cacheKey("categories"), "{}")
        assertTrue(TestStub.idleUntil { files(video).isNotEmpty() && files(images).isNotEmpty() && entries() > 0 })
        // Stands for more cached covers, so that the size reaches whole megabytes.
        File(images, "covers.0").writeBytes(ByteArray(3 * 1024 * 1024 + 512 * 1024))
        val total = listOf(video, images).sumOf { d -> d.walkTopDown().filter { it.isFile }.sumOf { it.length() } } + db.length()

        click(a, "Me")
        assertTrue(TestStub.idleUntil { sizeLabel(a).text != "\u2026" })
        // Whole megabytes come from integer division. The covers file alone is 3,670,016 bytes, so
        // any total below 4,194,304 shows "3 MB", which the next assertion also requires.
        assertEquals("${total / (1024 * 1024)} MB", sizeLabel(a).text)
        assertEquals("3 MB", sizeLabel(a).text)

        click(a, "Clear cache")
        assertTrue(TestStub.idleUntil { ShadowToast.getTextOfLatestToast() == "Cache cleared" })
        assertEquals(emptyList<File>(), files(video) + files(images))
        assertEquals(0L, entries())
        assertTrue(TestStub.idleUntil { sizeLabel(a).text == "0 MB" })
        assertTrue(a.feedDramas.isEmpty() && a.startup.preferences.all.isEmpty())
    }

    @Test
    fun clearWatchHistoryEmptiesContinueWatchingAndDropsHistoryEvents() {
        val a = TestStub.launch().get()
        val drama = a.currentDrama!!
        val fact = a.store.getOrCreateFact(drama)
        // An episode fact and a fresh resume point put this drama in the library, as the next
        // check confirms.
        fact.episodes[1] = EpisodeFact(1, effectiveMs = 20_000)
        fact.resume = WatchProgress(fact.drama, 1, 5_000, System.currentTimeMillis())
        a.store.enqueueEvent("watch_state", mapOf("dramaId" to drama.id))
        a.store.enqueueEvent("play_error", mapOf("dramaId" to drama.id))
        // A clock behind the stored epoch still moves the epoch forward.
        val epoch = System.currentTimeMillis() + 3_600_000
        a.store.historyEpoch = epoch
        a.showLibrary(false)
        assertTrue(TestStub.visibleTexts(a.window.decorView).contains(drama.title))

        click(a, "Me")
        click(a, "Clear watch history")
        confirm()
        assertEquals(epoch + 1, a.store.historyEpoch)
        val types = queuedTypes(a)
        assertFalse(types.toString(), "watch_state" in types)
        assertTrue(types.toString(), "play_error" in types && "history_clear" in types)
        a.showLibrary(false)
        assertTrue(TestStub.visibleTexts(a.window.decorView).contains("Stories you start watching appear here."))
    }

    @Test
    fun resetRecommendationsBringsBackADramaMarkedNotInterested() {
        val a = TestStub.launch().get()
        val drama = a.currentDrama!!
        // Marking the current drama Not interested removes it from the feed and, as the later
        // check shows, queues a not_interested event.
        MainActivity.openMoreMenu(a)
        click(a, "Not interested")
        assertTrue(a.feedDramas.none { it.id == drama.id })
        a.store.enqueueEvent("watch_state", mapOf("dramaId" to drama.id))

        click(a, "Me")
        click(a, "Reset recommendations")
        confirm()
        val types = queuedTypes(a)
        assertFalse(types.toString(), "not_interested" in types)
        assertTrue(types.toString(), "watch_state" in types)
        click(a, "Home")
        assertTrue(TestStub.idleUntil { a.feedDramas.any { it.id == drama.id } })
    }
}
