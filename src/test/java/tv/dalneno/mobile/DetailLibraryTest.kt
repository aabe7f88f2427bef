/*
 * Drives the detail, episode and library screens through the real MainActivity against the stub
 * server. Views are found by text or content description and clicked, and TestStub.idleUntil waits
 * until the player is playing a given file. The stub's fail injects errors, and its log shows
 * which catalog requests went out. events() joins queued and delivered mobile events into one
 * string, so a test can look for a JSON fragment whether or not it was sent. The last two tests
 * call playableEpisodes and MobileLibraryStore.canShowPrompt directly.
 */
package tv.dalneno.mobile

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import app.feed.ActivityCallback
import app.feed.MobileLibraryStore
import app.feed.loadDramaDetail
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.dalneno.data.CatalogHttpKt
import tv.dalneno.data.Drama
import tv.dalneno.data.Episode

/** Jobs 10-12, 16-18 and 22: detail, episodes, More sheet, save, share and My List, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class DetailLibraryTest {
    private val stub = TestStub.server

    /**
     * Searches depth-first and returns the first match. A hidden view is skipped with its whole
     * subtree.
     */
    private fun find(root: View, match: (View) -> Boolean): View? {
        if (!root.isShown) return null
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun find(root: View, label: String) =
        find(root) { it.contentDescription == label || it is TextView && it.text.toString() == label }

    /** The row of a Continue watching list for [episode] ("Episode 2 · 0:01"). */
    private fun row(episode: Int): (View) -> Boolean = { it is TextView && it.text.startsWith("Episode $episode \u00b7") }

    /** Clicks the view showing [label] (text or description), or the clickable view holding it. */
    private fun click(root: View, label: String, match: (View) -> Boolean = { it.contentDescription == label || it is TextView && it.text.toString() == label }) {
        // On failure the message lists the texts that are visible, to show what the screen held.
        var view: View = find(root, match) ?: error("no '$label' in ${TestStub.visibleTexts(root)}")
        // Climbs to the nearest clickable ancestor. A CompoundButton stops the climb because
        // performClick toggles it even without a listener.
        while (!view.hasOnClickListeners() && view !is CompoundButton) view = view.parent as View
        view.performClick()
        // Idling the main looper runs the work the click posted before the test looks again.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun MainActivity.screen() = window.decorView
    private fun MainActivity.sheet() = sheetDialog!!.window!!.decorView
    /**
     * The last path segment of the current media item's URI, e.g. "1013.mp4".
     */
    private fun MainActivity.video() = player?.currentMediaItem?.localConfiguration?.uri?.lastPathSegment
    private fun MainActivity.playsUntil(file: String) = TestStub.idleUntil { video() == file && player?.isPlaying == true }
    /**
     * Null while the message view is hidden, so stale text is never read.
     */
    private fun MainActivity.message() = messageView?.takeIf { it.isShown }?.text?.toString()

    /** Events queued for the mobile API, sent or not. */
    private fun MainActivity.events(): String {
        val rows = ArrayList<String>()
        // Rows still queued in the local events table are joined with those the stub received.
        store.eventDb.readableDatabase.rawQuery("SELECT payload FROM events", null).use { while (it.moveToNext()) rows.add(it.getString(0)) }
        return (rows + stub.mobileEvents()).joinToString("\n")
    }

    @Test
    fun catalogItemOpensDetailAndPlaysFirstEpisode() {
        val a = TestStub.launch().get()
        click(a.tabs, "Theater")
        // Catalog items are matched by content description, and the wait covers loading the list.
        assertTrue(TestStub.idleUntil { find(a.screen()) { it.contentDescription == "The Quiet Heiress" } != null })
        click(a.screen(), "The Quiet Heiress")
        // Opening the detail starts the drama's first episode, in standalone mode.
        assertTrue(a.playsUntil("1021.mp4"))
        assertTrue(a.standalone)
        // The detail is fetched once in portrait orientation and kept in the cache.
        assertTrue(stub.log().contains("GET /api/v1/dramas/102?orientation=portrait 200"))
        assertEquals(102, a.dramaCache[102]?.id)
        assertTrue(TestStub.visibleTexts(a.screen()).contains("The Quiet Heiress"))
    }

    @Test
    fun detailLoadFailureOffersRetryAndMissingEpisodeSaysSo() {
        val a = TestStub.launch().get()
        // The next two requests for drama 101 fail.
        stub.fail("/api/v1/dramas/101", 2)
        click(a.screen(), "Episodes")
        // The preview keeps playing while the episode list is offered for retry.
        assertTrue(TestStub.idleUntil { a.message() == "Playing preview. Episode list unavailable \u2014 tap to retry." })
        assertEquals("1011.mp4", a.video())
        stub.fail("/api/v1/dramas/103", 2)
        // A ranking row hands its drama to ActivityCallback kind 6.
        ActivityCallback(a, 6).invoke(a.feedDramas.first { it.id == 103 })
        assertTrue(TestStub.idleUntil { a.message() == "Couldn\u2019t load episodes. Tap to retry." })
        // Tapping the message retries the load, which now succeeds.
        a.messageView!!.performClick()
        assertTrue(a.playsUntil("1031.mp4"))
        // Drama 104 opens but has nothing to play, so no episode is set.
        MainActivity.openPlayer(a, a.feedDramas.first { it.id == 104 }, 9, 0L, 0)
        assertTrue(TestStub.idleUntil { a.message() == "No playable episodes available." })
        assertEquals(104, a.currentDrama?.id)
        assertNull(a.currentEpisode)
    }

    @Test
    fun staleDetailLoadIsDropped() {
        val a = TestStub.launch().get()
        val drama = a.feedDramas.first { it.id == 105 }
        // Passing a request id one below the latest makes this load stale. The request goes out,
        // but the result is neither cached nor shown.
        val job = a.lifecycleScope.launch { loadDramaDetail(drama, a.latestRequestId - 1, a, null, 0L, true) }
        assertTrue(TestStub.idleUntil { job.isCompleted })
        assertTrue(stub.log().contains("GET /api/v1/dramas/105?orientation=portrait 200"))
        assertNull(a.dramaCache[105])
        assertEquals(101, a.currentDrama?.id)
    }

    @Test
    fun episodeGridPlaysChosenEpisodeAndLastOneOffersReplay() {
        val a = TestStub.launch().get()
        click(a.screen(), "Episodes")
        assertTrue(TestStub.idleUntil { a.standalone && a.dramaCache[101] != null })
        click(a.screen(), "Show episodes")
        // The sheet shows the episode range 1–5.
        assertTrue(find(a.sheet(), "1\u20135") != null)
        click(a.sheet(), "Episode 3")
        assertTrue(a.playsUntil("1013.mp4"))
        click(a.screen(), "Show episodes")
        click(a.sheet(), "Episode 5")
        assertTrue(a.playsUntil("1015.mp4"))
        // After the last episode the caught-up dialog offers to replay from the first.
        assertTrue(TestStub.idleUntil { a.sheetDialog is AlertDialog })
        (a.sheetDialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.playsUntil("1011.mp4"))
        assertTrue(a.standalone)
    }

    @Test
    fun episodeEndPlaysNextOrSaysFinished() {
        val a = TestStub.launch().get()
        // The feed has no details yet: EpisodeLoader fetches them at the end, and its failure can be retried.
        stub.fail("/api/v1/dramas/101", 2)
        assertTrue(TestStub.idleUntil { a.message() == "Couldn\u2019t load next episode. Tap to retry." })
        // Tapping the message retries the failed load, and the next episode plays.
        a.messageView!!.performClick()
        assertTrue(a.playsUntil("1012.mp4"))
        click(a.screen(), "More playback options")
        click(a.sheet(), "Next episode  \u203a")
        assertTrue(a.playsUntil("1013.mp4"))
        click(a.tabs, "Me")
        // Toggling the switch in Me turns off auto-play, which is saved as autoNext in
        // preferences.
        click(a.screen(), "Auto-play next episode")
        assertFalse(a.store.prefs.getBoolean("autoNext", true))
        click(a.tabs, "Home")
        // Back on Home, episode 3 ends without advancing and waits paused.
        assertTrue(TestStub.idleUntil { a.message() == "Episode finished. Tap to replay." })
        assertEquals("1013.mp4", a.video())
        assertFalse(a.playWhenReady)
    }

    @Test
    fun notInterestedRemovesDramaForGoodAndSideButtonsHide() {
        val controller = TestStub.launch()
        val a = controller.get()
        click(a.screen(), "More playback options")
        click(a.sheet(), "Not interested")
        // Not interested marks the drama blocked, queues an event and moves the feed on to the
        // next drama.
        assertTrue(a.store.getFact(101)!!.blocked)
        assertTrue(a.events().contains("\"type\":\"not_interested\""))
        assertFalse(a.feedDramas.any { it.id == 101 })
        assertTrue(a.playsUntil("1021.mp4"))
        click(a.screen(), "More playback options")
        click(a.sheet(), "Hide side buttons")
        // Hiding side buttons removes Save story from the visible screen.
        assertTrue(a.storyView!!.sideActionsHidden)
        assertNull(find(a.screen(), "Save story"))
        controller.pause().stop().destroy()
        // Counting feed requests before relaunch lets the wait below detect the new activity's own
        // feed load.
        val feeds = stub.log().count { it.startsWith("GET /mobile/v1/feed") }
        val again = TestStub.launch().get()
        assertTrue(TestStub.idleUntil { stub.log().count { it.startsWith("GET /mobile/v1/feed") } > feeds })
        // The block outlasts the activity, so the fresh feed starts at drama 102.
        assertFalse(again.feedDramas.any { it.id == 101 })
        assertEquals(102, again.feedDramas.first().id)
    }

    @Test
    fun saveTogglesMyList() {
        val a = TestStub.launch().get()
        click(a.screen(), "Save story")
        // The first tap saves the drama, queues a saved event and sends favorite_change to
        // analytics.
        assertEquals("Added to My List", ShadowToast.getTextOfLatestToast())
        assertTrue(a.events().contains("\"saved\":true"))
        assertTrue(TestStub.idleUntil { stub.analyticsEvents().any { it.contains("favorite_change") } })
        click(a.tabs, "My List")
        click(a.screen(), "Saved")
        assertTrue(TestStub.idleUntil { find(a.screen()) { it.contentDescription == "Moonlit Contract" } != null })
        click(a.tabs, "Home")
        click(a.screen(), "Save story")
        // A second tap on the same button removes the drama again.
        assertEquals("Removed from My List", ShadowToast.getTextOfLatestToast())
        assertTrue(a.store.getSavedDramas().isEmpty())
    }

    @Test
    fun shareOpensChooserWithTitleAndLink() {
        val a = TestStub.launch().get()
        click(a.screen(), "Share story")
        // Share starts a chooser whose wrapped intent carries the text.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text starts with the title line, then the link, then a blank line and the
        // description.
        assertTrue(text, text.startsWith("Watch Moonlit Contract on Streamly.\nhttps://streamly.example/vod/drama/101\n\nA florist"))
        assertTrue(a.events().contains("\"type\":\"share_open\""))
    }

    @Test
    fun continueWatchingResumesAtSavedPosition() {
        val a = TestStub.launch().get()
        click(a.screen(), "Episodes")
        // Passing 1800 ms into episode 2 gives the library a resume point to store.
        assertTrue(TestStub.idleUntil { a.video() == "1012.mp4" && a.player!!.currentPosition >= 1800 })
        click(a.tabs, "My List")
        val left = a.store.getFact(101)!!.resume!!
        assertEquals(2, left.episode)
        // "Resume" reopens the story left, at the episode and point it was left.
        click(a.screen(), "Resume \u201cMoonlit Contract\u201d")
        assertTrue(a.playsUntil("1012.mp4"))
        // Playback restarts at or after the stored position.
        assertTrue(a.player!!.currentPosition >= left.positionMs)
        click(a.tabs, "My List")
        val saved = a.store.getFact(101)!!.resume!!
        // Episode 2 is used only in the failure message; row(2) does the matching.
        click(a.screen(), "Episode 2", row(2))
        assertTrue(a.playsUntil("1012.mp4"))
        assertTrue(a.player!!.currentPosition >= saved.positionMs)
        assertTrue(a.libraryPlayback)
        click(a.screen(), "More playback options")
        // Playback started from the library offers no Not interested.
        assertNull(find(a.sheet(), "Not interested"))
    }

    @Test
    fun continueWatchingAfterLastEpisodeOffersChoice() {
        val a = TestStub.launch().get()
        click(a.screen(), "Episodes")
        assertTrue(TestStub.idleUntil { a.dramaCache[101] != null })
        click(a.screen(), "Show episodes")
        click(a.sheet(), "Episode 5")
        assertTrue(TestStub.idleUntil { a.sheetDialog is AlertDialog })
        // Dismissing the caught-up dialog lets the library row be opened next.
        a.sheetDialog!!.dismiss()
        // The tracker counts up to its last tick before the end, which on a 3 s clip can fall under 90 %.
        a.store.getFact(101)!!.episodes[5]!!.ranges = listOf(ViewedRange(0, 3000))
        click(a.tabs, "My List")
        click(a.screen(), "Episode 5", row(5))
        assertTrue(TestStub.idleUntil { a.activeDialog?.isShowing == true })
        (a.activeDialog as AlertDialog).getButton(Dialog.BUTTON_NEUTRAL).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Item index 2 is the third entry, so episode 3 ("1013.mp4") should play.
        shadowOf(picker.listView).performItemClick(2)
        assertTrue(a.playsUntil("1013.mp4"))
    }

    @Test
    fun playableEpisodesKeepFirstWithUrlPerNumberInOrder() {
        // Number 1 has three candidates: id 2 has no URL, id 3 has one through videoUrls, and id 4
        // comes later. So id 3 is kept, and sorting by number puts it before id 1, episode 2.
        val episodes = listOf(
            Episode(id = 1, number = 2, videoUrl = "b"), Episode(id = 2, number = 1),
            Episode(id = 3, number = 1, videoUrls = mapOf("h264" to "a")), Episode(id = 4, number = 1, videoUrl = "c"),
        )
        assertEquals(listOf(3, 1), CatalogHttpKt.playableEpisodes(Drama(episodes = episodes)).map { it.id })
    }

    @Test
    fun promptGateFollowsFamilyAndRecency() {
        val store = MobileLibraryStore(ApplicationProvider.getApplicationContext())
        val day = 24 * 60 * 60_000L
        val now = System.currentTimeMillis()
        val drama = Drama(id = 201, familyId = 7)
        // With no facts for family 7, the prompt is allowed.
        assertTrue(store.canShowPrompt(drama, false))
        val fact = store.getOrCreateFact(Drama(id = 202, familyId = 7))
        // The test changes the returned fact directly, and canShowPrompt sees the change. An
        // exposure in the same family half a day ago blocks the prompt unless the second argument
        // is true.
        fact.exposedAt = now - day / 2
        assertFalse(store.canShowPrompt(drama, false))
        assertTrue(store.canShowPrompt(drama, true))
        // A skip 6 days ago blocks the prompt; at 8 days it no longer does.
        fact.skippedAt = now - 6 * day
        assertFalse(store.canShowPrompt(drama, true))
        fact.skippedAt = now - 8 * day
        // A watch 29 days ago still blocks the prompt, but at 31 days it is allowed again.
        fact.watchedAt = now - 29 * day
        assertFalse(store.canShowPrompt(drama, true))
        fact.watchedAt = now - 31 * day
        assertTrue(store.canShowPrompt(drama, true))
        // Progress in the detail blocks the prompt even when every time check passes.
        fact.hasDetailProgress = true
        assertFalse(store.canShowPrompt(drama, true))
        // A drama with no family id is not affected by family 7's facts.
        assertTrue(store.canShowPrompt(Drama(id = 203), true))
        // Writing drama 203 into the saved list blocks the prompt for it.
        store.prefs.edit().putString("saved", store.gson.toJson(listOf(Drama(id = 203)))).commit()
        assertFalse(store.canShowPrompt(Drama(id = 203), true))
    }
}
