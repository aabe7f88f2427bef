/*
 * Robolectric tests of MainActivity's player controls: tap to pause, hold for double speed,
 * seeking, speed and subtitle sheets, handling of failed episodes, the loading spinner and cover,
 * fullscreen orientation, and sheet dismissal. Every test calls start() first, because it sets the
 * lateinit field a that all helpers read and waits until the player is ready. Views are found by a
 * generic depth-first find, by content description or text, and player callbacks are called
 * directly on the PlayerEventListener read from the private playerListener field by reflection.
 * The main looper is advanced with idle(ms) to run timed UI such as the hold delay and the spinner
 * delay.
 */
package tv.dalneno.mobile

import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import app.feed.GestureSurfaceView
import app.feed.PanelDialog
import app.feed.PlayerEventListener
import app.feed.ProgressSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Jobs 7, 8, 9, 13, 14, 15, 19, 20: the player's controls and UI, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class PlaybackControlsTest {
    /**
     * Set only by start(); any helper used before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var a: MainActivity

    /** Starts the app and waits until the first story is ready to play. */
    private fun start(): MainActivity {
        a = TestStub.launch().get()
        assertTrue(TestStub.idleUntil { a.player?.playbackState == Player.STATE_READY })
        return a
    }

    /**
     * Pre-order search: the root is checked before its children, the first match wins, and null
     * means no view of the type passed the predicate.
     */
    private fun <T : View> find(root: View, type: Class<T>, match: (T) -> Boolean = { true }): T? {
        if (type.isInstance(root) && match(type.cast(root)!!)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type, match)?.let { return it }
        return null
    }

    /**
     * Requires a shown view with exactly this content description; !! fails the test when there is
     * none.
     */
    private fun described(root: View, text: String) = find(root, View::class.java) { it.contentDescription == text && it.isShown }!!
    /**
     * The cast fails when no sheet is open or when the open dialog is of another type.
     */
    private fun sheet() = a.sheetDialog as PanelDialog
    /**
     * Searches only the open sheet's content, so a matching text elsewhere on screen is ignored.
     */
    private fun option(text: String) = find(sheet().contentLayout, TextView::class.java) { it.text.toString() == text }!!
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Reads whichever listener is installed at call time; a test can keep an earlier one to send
     * stale callbacks.
     */
    private fun listener() = MainActivity::class.java.getDeclaredField("playerListener").apply { isAccessible = true }.get(a) as PlayerEventListener

    /**
     * down defaults to now, so each call starts a fresh gesture unless the caller passes the down
     * time of an earlier DOWN. The event is recycled once dispatched.
     */
    private fun touch(view: View, action: Int, y: Float = 10f, down: Long = SystemClock.uptimeMillis()) {
        val event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10f, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    /**
     * True when any selected text track group's first format has this language.
     */
    private fun textSelected(language: String) =
        a.player!!.currentTracks.groups.any { it.type == C.TRACK_TYPE_TEXT && it.isSelected && it.getTrackFormat(0).language == language }

    /**
     * Waits for standalone mode, a loaded drama and a ready player, because the tests that follow
     * use the detail controls at once.
     */
    private fun openDetail() {
        described(a.storyView!!, "Episodes").performClick()
        assertTrue(TestStub.idleUntil { a.standalone && a.dramaCache.isNotEmpty() && a.player?.playbackState == Player.STATE_READY })
    }

    @Test
    fun tapTogglesPlayAndReplaysAtTheEndAndHoldPlaysAtDoubleSpeed() {
        start()
        // With auto-next off, the clip stays on episode 1 when it ends, which the replay check at
        // the end depends on.
        a.store.prefs.edit().putBoolean("autoNext", false).commit()
        val exo = a.player!!
        val surface = find(a.storyView!!, GestureSurfaceView::class.java)!!
        // DOWN and UP share one down time with no delay in between, so they read as a tap; idle()
        // then runs the posted work.
        val tap = { val t = SystemClock.uptimeMillis(); touch(surface, MotionEvent.ACTION_DOWN, down = t); touch(surface, MotionEvent.ACTION_UP, down = t); idle() }
        tap()
        assertFalse(exo.playWhenReady)
        tap()
        assertTrue(exo.playWhenReady)
        // A tap above the seek bar's track pauses too, without seeking.
        val bar = find(a.storyView!!, ProgressSeekBar::class.java)!!
        val position = exo.currentPosition
        // y = 1 is above the bar's track.
        touch(bar, MotionEvent.ACTION_DOWN, 1f)
        touch(bar, MotionEvent.ACTION_UP, 1f)
        assertFalse(exo.playWhenReady)
        // The position may advance by at most 300 ms, which rules out a seek.
        assertTrue(exo.currentPosition - position in 0L..300L)
        // Resumes playback before the speed checks.
        tap()

        // The user picks 1.5x in the playback sheet; a hold plays at 2x and its release restores 1.5x.
        described(a.storyView!!, "More playback options").performClick()
        option("1.5\u00d7").performClick()
        idle()
        assertEquals(1.5f, exo.playbackParameters.speed)
        val down = SystemClock.uptimeMillis()
        touch(surface, MotionEvent.ACTION_DOWN, down = down)
        // Holding still for 700 ms triggers the hold.
        idle(700)
        assertEquals(2f, exo.playbackParameters.speed)
        assertTrue(a.storyView!!.speedHint.isShown)
        touch(surface, MotionEvent.ACTION_UP, down = down)
        idle()
        assertEquals(1.5f, exo.playbackParameters.speed)
        assertTrue("a hold is not a tap", exo.playWhenReady)

        // Playback then runs at 1.5x until the clip ends.
        assertTrue(TestStub.idleUntil { exo.playbackState == Player.STATE_ENDED })
        assertEquals("Episode finished. Tap to replay.", a.storyView!!.message.text.toString())
        tap()
        assertTrue(exo.playWhenReady)
        // The tap replays from near the start of the same episode instead of advancing.
        assertTrue(exo.playbackState != Player.STATE_ENDED && exo.currentPosition < 1000)
        assertEquals(1, a.currentEpisode!!.number)
    }

    @Test
    fun seekShowsTheTimeWhileDraggingAndSeeksOnceOnRelease() {
        start()
        val stub = TestStub.server
        // Seek events the stub already had, subtracted later so earlier uploads do not count.
        val sentBefore = stub.mobileEvents().count { "\"seek\"" in it }
        val bar = find(a.storyView!!, ProgressSeekBar::class.java)!!
        val seekListener = shadowOf(bar).onSeekBarChangeListener
        seekListener.onStartTrackingTouch(bar)
        bar.progress = 500
        // Setting the progress and then calling the listener with fromUser = true acts as a user
        // drag to 500.
        seekListener.onProgressChanged(bar, 500, true)
        assertEquals("0:01 / 0:03", a.storyView!!.toastLabel.text.toString())
        assertTrue(a.storyView!!.toastLabel.isShown)
        seekListener.onStopTrackingTouch(bar)
        // The release seeks once, landing at or shortly after 1500 ms, with up to 200 ms of
        // playback allowed.
        assertTrue(a.player!!.currentPosition in 1500L..1700L)
        assertFalse(a.storyView!!.toastLabel.isShown)
        // Counts queued seek events in the local events table whose payload has positionMs 1500.
        val queued = a.store.eventDb.readableDatabase.rawQuery("SELECT payload FROM events", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.count { "\"type\":\"seek\"" in it && "\"positionMs\":1500" in it }
        }
        // The seek is recorded exactly once in total, whether it is still queued locally or
        // already uploaded.
        assertEquals(1, queued + stub.mobileEvents().count { "\"seek\"" in it } - sentBefore)
    }

    @Test
    fun chosenSpeedIsLabelledAndKeptForTheNextEpisode() {
        start()
        openDetail()
        described(a.storyView!!, "Playback speed").performClick()
        option("1.25\u00d7").performClick()
        idle()
        // Picking an option closes the sheet.
        assertNull(a.sheetDialog)
        assertEquals(1.25f, a.player!!.playbackParameters.speed)
        assertTrue(TestStub.visibleTexts(a.storyView!!).contains("1.25\u00d7"))
        // In the standalone player, onSwipe(1) moves to the next episode, and the chosen speed and
        // its label must carry over.
        a.storyView!!.onSwipe(1)
        assertTrue(TestStub.idleUntil { a.currentEpisode?.number == 2 && a.player?.playbackState == Player.STATE_READY })
        assertEquals(1.25f, a.player!!.playbackParameters.speed)
        assertTrue(TestStub.visibleTexts(a.storyView!!).contains("1.25\u00d7"))
    }

    @Test
    fun secondFailureOfAnEpisodeInterruptsAndBlocksTheDramaForTenMinutes() {
        // Episode 2 of drama 103 (id 1032) has no video on the stub: every request of it is a 404.
        start()
        // The listener from before the swipes is kept so an error can be sent to a binding that is
        // no longer current.
        val stale = listener()
        while (a.currentDrama!!.id != 103) a.storyView!!.onSwipe(1)
        // An error from a player binding that is no longer current is ignored.
        stale.onPlayerError(PlaybackException("gone", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED))
        assertNull(a.autoRecoveryEpisodeId)
        openDetail()
        described(a.storyView!!, "Show episodes").performClick()
        idle()
        val shown = ArrayList<String>()
        // Records every message text, so the exact order of messages can be checked.
        a.storyView!!.message.doAfterTextChanged { shown.add(it.toString()) }
        find(sheet().contentLayout, View::class.java) { it.contentDescription == "Episode 2" }!!.performClick()
        assertTrue(TestStub.idleUntil { a.storyView!!.message.text.toString() == "Playback interrupted. Tap to retry." })
        // Buffering texts aside, the first failure shows Reconnecting and the second shows the
        // interruption, with nothing in between.
        assertEquals(listOf("Reconnecting\u2026", "Playback interrupted. Tap to retry."), shown.filter { "Buffering" !in it })
        assertEquals(1032, a.autoRecoveryEpisodeId)
        assertTrue(a.storyView!!.message.isShown)
        assertEquals(Player.STATE_IDLE, a.player!!.playbackState)
        assertFalse(a.playWhenReady)
        val until = a.store.getFact(103)!!.failureUntil - System.currentTimeMillis()
        // The block ends between 9 and 10 minutes from now, with slack for the time the test has
        // already taken.
        assertTrue(until in 9 * 60_000L..10 * 60_000L)
        // While the block lasts, filterFeed drops drama 103 from the feed.
        assertTrue(a.filterFeed(listOf(a.currentDrama!!), emptyList()).isEmpty())
    }

    @Test
    fun spinnerCoverScreenOnAndVideoShape() {
        start()
        val view = a.storyView!!
        // The next story: the spinner shows only after 500 ms of loading, the cover until the first frame.
        view.onSwipe(1)
        // At 400 ms the spinner is still hidden, and by 600 ms it shows.
        idle(400)
        assertFalse(view.loadingSpinner.isShown)
        idle(200)
        assertTrue(view.loadingSpinner.isShown)
        // Screen-on is held while the player is playing.
        assertTrue(TestStub.idleUntil { a.player!!.isPlaying && a.window.decorView.keepScreenOn })
        assertTrue(view.coverImage.isShown)
        listener().onRenderedFirstFrame()
        assertFalse(view.coverImage.isShown)
        assertFalse(view.loadingSpinner.isShown)
        // 1920 by 1080 is wider than tall, so the view switches to landscape.
        listener().onVideoSizeChanged(VideoSize(1920, 1080))
        assertTrue(view.isLandscape)
        // A click on the surface pauses playback, which releases keep-screen-on.
        find(view, GestureSurfaceView::class.java)!!.performClick()
        idle()
        assertFalse(a.window.decorView.keepScreenOn)
    }

    @Test
    fun subtitleChoicesChangeTheTextTrack() {
        start()
        val more = { described(a.storyView!!, "More playback options").performClick(); idle() }
        // English subtitles are selected by default.
        assertTrue(textSelected("en"))
        more()
        option("es").performClick()
        assertTrue(TestStub.idleUntil { textSelected("es") })
        // Choosing a language switches the stored mode to on.
        assertEquals("on", a.store.getSubtitleMode())
        more()
        option("Off").performClick()
        assertTrue(TestStub.idleUntil { a.player!!.currentTracks.groups.none { it.type == C.TRACK_TYPE_TEXT && it.isSelected } })
        more()
        option("Auto").performClick()
        assertTrue(TestStub.idleUntil { textSelected("es") })
        // The video already shows Spanish captions: auto leaves the side-loaded ones off.
        more()
        find(sheet().contentLayout, Switch::class.java)!!.isChecked = true
        assertEquals("es", a.captionLanguage(a.store, a.currentEpisode!!))
        assertTrue(TestStub.idleUntil { a.player!!.currentTracks.groups.none { it.type == C.TRACK_TYPE_TEXT && it.isSelected } })
    }

    @Test
    fun autoSubtitlesStayOffWhenTheVideoHasThemBurnedIn() {
        // Drama 110's catalog entry says its video has English captions burned in.
        start()
        while (a.currentDrama!!.id != 110) a.storyView!!.onSwipe(1)
        assertTrue(TestStub.idleUntil { a.player!!.playbackState == Player.STATE_READY })
        assertTrue(a.player!!.currentTracks.groups.none { it.type == C.TRACK_TYPE_TEXT && it.isSelected })
        // The default mode is chosen in the settings.
        a.switchTab(3)
        find(a.window.decorView, TextView::class.java) { it.text.toString() == "Default subtitles \u00b7 Auto" }!!.performClick()
        option("Always show selected language").performClick()
        idle()
        assertEquals("on", a.store.getSubtitleMode())
        assertTrue(TestStub.visibleTexts(a.window.decorView).contains("Default subtitles \u00b7 Always"))
    }

    @Test
    fun fullscreenOnLandscapeVideoLocksLandscapeAndBackUnlocks() {
        start()
        openDetail()
        // Fullscreen on a portrait video stays portrait.
        described(a.storyView!!, "Expand video").performClick()
        // A portrait video asks for portrait orientation even in fullscreen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        described(a.storyView!!, "Restore controls").performClick()
        // Reporting a landscape size before expanding again makes fullscreen lock to sensor
        // landscape.
        listener().onVideoSizeChanged(VideoSize(1920, 1080))
        described(a.storyView!!, "Expand video").performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.requestedOrientation)
        // Back from fullscreen restores portrait and leaves the standalone player.
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.requestedOrientation)
        assertFalse(a.standalone)
    }

    @Test
    fun sheetPausesAndItsDismissalResumes() {
        start()
        val exo = a.player!!
        described(a.storyView!!, "More playback options").performClick()
        // Opening the sheet pauses playback.
        assertFalse(exo.playWhenReady)
        // Dragging the handle past 72 dp closes the sheet.
        val panel = sheet().contentLayout.parent.parent as LinearLayout
        val handle = panel.getChildAt(0)
        touch(handle, MotionEvent.ACTION_DOWN, 0f)
        touch(handle, MotionEvent.ACTION_MOVE, 400f)
        // The drag goes 400 pixels down in one move.
        touch(handle, MotionEvent.ACTION_UP, 400f)
        idle()
        assertNull(a.sheetDialog)
        assertTrue(exo.playWhenReady)
        // The synopsis toggle expands and collapses it.
        val toggle = find(a.storyView!!, TextView::class.java) { it.text.toString() == "Expand" }!!
        toggle.performClick()
        assertEquals("Collapse", toggle.text.toString())
    }
}
