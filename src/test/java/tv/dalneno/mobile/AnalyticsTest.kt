/*
 * Runs the analytics layer end to end under Robolectric and checks the JSON events the stub server
 * receives. Before each test, the process-wide Analytics object is reset. Each test then either
 * drives the app through its UI or calls Analytics directly, and waits until the expected events
 * arrive. The helpers keep only events from the session stored in the "mobile_analytics"
 * preferences, select them by event_name and read fields from their properties. Events still
 * waiting to be sent are read straight from the outbox and quarantine tables of
 * Analytics.outboxQueue. The retry job is found as JobScheduler's pending job 7202 and started by
 * hand.
 */
package tv.dalneno.mobile

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.DialogInterface
import android.database.DatabaseUtils
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Format
import androidx.test.core.app.ApplicationProvider
import app.feed.Analytics
import app.feed.PlaybackTracker
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.StubServer
import java.time.Duration

/** Jobs 2, 31-34: analytics ids and session, screen events, playback tracker, outbox and retry job, mobile event log. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    /**
     * Both are getters, so each access asks again for the application Robolectric set up for the
     * running test rather than keeping one from an earlier test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val prefs get() = app.getSharedPreferences("mobile_analytics", 0)

    /** Analytics is a process-wide object: each test starts it as a new process would. */
    @Before
    fun newProcess() {
        // setBoolean is given a null receiver because the field is static, so this clears the one
        // shared flag and lets the next Analytics.init run its start-up path again.
        Analytics::class.java.getDeclaredField("initialized").apply { isAccessible = true }.setBoolean(null, false)
        Analytics.pauseScreen()
    }

    /**
     * Parses every payload the stub logged, including those from earlier tests. It keeps only
     * those whose session_id equals the session stored at the time of the call, so after a session
     * change the older events drop out of the result.
     */
    private fun events(stub: StubServer = TestStub.server) = stub.analyticsEvents().map { JsonParser.parseString(it).asJsonObject }
        .filter { it["session_id"].asString == prefs.getString("session", null) }
    private fun List<JsonObject>.named(name: String) = filter { it["event_name"].asString == name }
    private fun waitFor(done: () -> Boolean) = assertTrue(TestStub.idleUntil(done))
    /**
     * Gson returns null for a missing key, so a property the event lacks fails at the caller's
     * asString or asLong.
     */
    private fun JsonObject.p(key: String) = getAsJsonObject("properties")[key]
    /**
     * The table name is pasted into the SQL text, and the tests pass only "outbox" and
     * "quarantine".
     */
    private fun count(table: String) = DatabaseUtils.longForQuery(Analytics.outboxQueue.readableDatabase, "SELECT COUNT(*) FROM $table", null)
    /**
     * Yields each queued payload's event_name in cursor order. The sequence ends at the first
     * null, which comes when moveToNext returns false, and use closes the cursor afterwards.
     */
    private fun outbox() = Analytics.outboxQueue.readableDatabase.rawQuery("SELECT payload FROM outbox", null).use { c ->
        generateSequence { if (c.moveToNext()) JsonParser.parseString(c.getString(0)).asJsonObject["event_name"].asString else null }.toList() }

    /**
     * Finds the first shown TextView with exactly this text, depth-first. It then climbs the
     * parents to the nearest view with a click listener, so labels inside clickable containers
     * still work. The !! fails the test when no such text is shown.
     */
    private fun click(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var v = find(root)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    @Test
    fun tabSwitchAndPauseSendScreenEvents() {
        val controller = TestStub.launch()
        // Going from home to Theater should give a theater screen_view with previous_screen home,
        // plus a page_switch screen_stay closing the home visit.
        click(controller.get().window.decorView, "Theater")
        // Advancing the main looper two seconds gives the theater visit some length before the
        // pause closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        controller.pause()
        waitFor { events().named("screen_stay").any { it.p("reason").asString == "pause" } && events().named("activity_heartbeat").isNotEmpty() }
        val all = events()
        // Every event in the session must carry the installation id kept in preferences and the
        // android_app platform.
        all.forEach { assertEquals(prefs.getString("installation", null), it["installation_id"].asString); assertEquals("android_app", it.p("client_platform").asString) }
        val view = all.named("screen_view").single { it.p("screen").asString == "theater" }
        assertEquals("home", view.p("previous_screen").asString)
        val stays = all.named("screen_stay")
        val switched = stays.single { it.p("reason").asString == "page_switch" }
        assertEquals("home", switched.p("screen").asString)
        val paused = stays.single { it.p("reason").asString == "pause" }
        // The pause closes the same visit the theater screen_view opened, so their visit_id values
        // match.
        assertEquals(view.p("visit_id"), paused.p("visit_id"))
        assertEquals("resumed_monotonic_v1", paused.p("measurement").asString)
        // The duration must be exactly end minus start, e.g. a segment from 1000 to 3000 reports
        // 2000.
        assertEquals(paused.p("segment_end_ms").asLong - paused.p("segment_start_ms").asLong, paused.p("duration_ms").asLong)
        val beat = all.named("activity_heartbeat").single()
        assertTrue(beat.p("active_ms").asLong > 0)
        assertTrue(prefs.getLong("active_at", 0L) > 0L)
    }

    @Test
    fun restartKeepsSessionWithinThirtyMinutesOfActivity() {
        Analytics.init(app)
        val installation = prefs.getString("installation", null)
        val session = prefs.getString("session", null)!!
        // Init leaves a persisted retry job with a 30 s minimum latency.
        val job = app.getSystemService(JobScheduler::class.java)!!.getPendingJob(7202)!!
        assertTrue(job.isPersisted)
        assertEquals(30_000L, job.minLatencyMillis)
        // Activity 29 minutes ago is inside the window, so the restarted process keeps the
        // session.
        prefs.edit().putLong("active_at", System.currentTimeMillis() - 29 * 60_000L).commit()
        newProcess(); Analytics.init(app)
        assertEquals(session, prefs.getString("session", null))
        // At exactly 30 minutes the session is replaced, so the limit counts 30 minutes as
        // expired.
        prefs.edit().putLong("active_at", System.currentTimeMillis() - 30 * 60_000L).commit()
        newProcess(); Analytics.init(app)
        assertNotEquals(session, prefs.getString("session", null))
        assertEquals(installation, prefs.getString("installation", null))
        // events() now filters by the new session id, so this proves tracking works under the
        // replacement session.
        Analytics.track("favorite_change", mapOf("drama_id" to 1))
        waitFor { events().named("favorite_change").isNotEmpty() }
    }

    @Test
    fun playingAnEpisodeSendsPlaybackEvents() {
        val controller = TestStub.launch()
        val activity = controller.get()
        // The tracker is a private field, read by reflection and waited for until playback setup
        // assigns it.
        val field = MainActivity::class.java.getDeclaredField("tracker").apply { isAccessible = true }
        waitFor { field.get(activity) != null }
        val tracker = field.get(activity) as PlaybackTracker
        // The player reports the first decoded frame to the frame metadata listener.
        tracker.firstFrameListener.onVideoFrameAboutToBeRendered(0L, System.nanoTime(), Format.Builder().build(), null)
        val exo = activity.player!!
        // Waiting past 500 ms of playback lets the tracker count watched time before the episode
        // switch.
        waitFor { exo.isPlaying && exo.currentPosition > 500 }
        val first = activity.currentEpisode!!
        // Moving to the next episode should end the first play with reason episode_switch and send
        // a play_request for episode 2.
        MainActivity.playNextEpisode(activity)
        waitFor { events().named("play_request").any { it.p("episode_number").asInt == 2 } && events().named("playback_end").isNotEmpty() }
        val all = events()
        val request = all.named("play_request").single { it.p("episode_id").asInt == first.id }
        assertEquals("home", request.p("screen").asString)
        val playId = request.p("play_id")
        assertEquals(playId, all.named("video_first_frame").single().p("play_id"))
        // Watched time is summed over every heartbeat of this play, since there may be more than
        // one.
        assertTrue(all.named("watch_heartbeat").filter { it.p("play_id") == playId }.sumOf { it.p("watched_ms").asLong } > 0)
        val end = all.named("playback_end").single { it.p("play_id") == playId }
        assertEquals("episode_switch", end.p("reason").asString)
        assertEquals(playId, end.p("play_id"))
        // first_frame is true because the frame listener was called above.
        assertTrue(end.p("first_frame").asBoolean)
    }

    /** JobParameters as the system hands them to the job service. */
    private fun jobParameters(id: Int): JobParameters {
        // Uses the constructor with the most parameters. The job id goes to its first int
        // parameter and 0 to any later ints, booleans get false and every other parameter gets
        // null.
        val c = JobParameters::class.java.declaredConstructors.maxBy { it.parameterCount }
        var ints = 0
        val args = c.parameterTypes.map<Class<*>, Any?> { when (it) { Int::class.javaPrimitiveType -> if (ints++ == 0) id else 0; Boolean::class.javaPrimitiveType -> false; else -> null } }
        return c.newInstance(*args.toTypedArray()) as JobParameters
    }

    @Test
    fun eventsWaitWhileTheServerIsDownAndTheRetryJobDeliversThem() {
        // Read only for its side effect of starting the shared stub.
        TestStub.server
        // Port 0 takes any free port. Stopping the server at once leaves a URL on which
        // connections fail.
        val down = StubServer.start(0).also { it.stop() }
        val url = System.getProperty("dalneno.analytics.url")
        // Points the analytics URL at the stopped server, so every send in this block fails.
        System.setProperty("dalneno.analytics.url", down.url("/analytics/v1/"))
        val back = try {
            val controller = TestStub.launch()
            controller.pause().stop().destroy()
            // Once the activity is destroyed, the screen, play and heartbeat events should all
            // still be waiting in the outbox.
            waitFor { outbox().containsAll(listOf("screen_view", "play_request", "playback_end", "activity_heartbeat")) }
            // A new stub on the same port lets the queued events' destination answer again.
            StubServer.start(down.port())
        } finally { System.setProperty("dalneno.analytics.url", url) }
        System.setProperty("dalneno.analytics.url", back.url("/analytics/v1/"))
        try {
            val info = app.getSystemService(JobScheduler::class.java)!!.getPendingJob(7202)!!
            assertEquals(MobileAnalyticsRetry::class.java.name, info.service.className)
            val job = Robolectric.buildService(MobileAnalyticsRetry::class.java).create().get()
            // onStartJob returning true means the job keeps working after the call, so the test
            // waits for it to finish.
            assertTrue(job.onStartJob(jobParameters(info.id)))
            waitFor { shadowOf(job).isJobFinished }
            // A job that finished without asking to be rescheduled, and left the outbox empty,
            // delivered everything.
            assertFalse(shadowOf(job).isRescheduleNeeded)
            assertEquals(0L, count("outbox"))
            val names = events(back).map { it["event_name"].asString }
            assertTrue(names.toString(), names.containsAll(listOf("screen_view", "play_request", "playback_end", "activity_heartbeat")))
        } finally { System.setProperty("dalneno.analytics.url", url); back.stop() }
    }

    @Test
    fun rejectedEventsAreQuarantinedAndFailedOnesKeepTheirPlace() {
        val stub = TestStub.server
        Analytics.init(app)
        val scheduler = app.getSystemService(JobScheduler::class.java)!!
        // Cancelling every job first means a pending job 7202 below can only come from the 503
        // failure.
        scheduler.cancelAll()
        // A single 422 makes the event rejected: it goes to quarantine and leaves the outbox.
        stub.fail("/analytics/v1/analytics/events", 1, 422)
        Analytics.track("favorite_change", mapOf("drama_id" to 1))
        waitFor { count("quarantine") == 1L }
        assertEquals(0L, count("outbox"))
        // A single 503 is a failure, not a rejection, so the event stays queued.
        stub.fail("/analytics/v1/analytics/events", 1, 503)
        Analytics.track("favorite_change", mapOf("drama_id" to 2))
        // A failed send keeps the event at the head of the outbox and schedules the retry job.
        waitFor { stub.log().any { it.endsWith("events 503") } && scheduler.getPendingJob(7202) != null }
        assertEquals(1L, count("outbox"))
        // Tracking a third event sends the queue again. The held event 2 goes out before 3, and
        // quarantine still holds only the first.
        Analytics.track("favorite_change", mapOf("drama_id" to 3))
        waitFor { count("outbox") == 0L }
        assertEquals(listOf(2, 3), events().named("favorite_change").map { it.p("drama_id").asInt })
        assertEquals(1L, count("quarantine"))
    }

    @Test
    fun heartbeatSplitsActiveTimeAtUtcMidnight() {
        Analytics.init(app)
        // 20,000 whole days of 86,400,000 ms each land exactly on a UTC midnight.
        val midnight = 20_000L * 86_400_000L
        // The last heartbeat was 3 s ago by the elapsed clock and 1 s before midnight by wall
        // time. The 3000 ms active should therefore split into 1000 before midnight and 2000 after
        // it.
        Analytics.lastHeartbeatElapsed = SystemClock.elapsedRealtime() - 3_000L
        Analytics.lastHeartbeatMs = midnight - 1_000L
        Analytics.heartbeat()
        waitFor { events().named("activity_heartbeat").size == 2 }
        val beats = events().named("activity_heartbeat").sortedBy { it.p("segment_start_ms").asLong }
        assertEquals(listOf(1_000L, 2_000L), beats.map { it.p("active_ms").asLong })
        // The two segments fall on consecutive business dates.
        assertEquals(listOf("2024-10-03", "2024-10-04"), beats.map { it.p("business_date").asString })
        assertEquals(midnight, beats[1].p("segment_start_ms").asLong)
        // The earlier segment is stamped at midnight minus 1 ms, the last moment of its day.
        assertEquals((midnight - 1).toString(), beats[0]["occurred_at"].asString)
    }

    @Test
    fun queuedRecommendationEventsReachTheServerPriorityFirst() {
        val stub = TestStub.server
        // Counting first keeps only mobile events sent after this launch.
        val before = stub.mobileEvents().size
        val controller = TestStub.launch()
        val shown = controller.get().currentDrama!!.id
        val decor = controller.get().window.decorView
        click(decor, "Me")
        // Clearing the history asks for confirmation, and the positive button confirms it.
        click(decor, "Clear watch history")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The periodic history sync sends the queued events.
        waitFor { stub.mobileEvents().size > before }
        val sent = stub.mobileEvents().drop(before).map { JsonParser.parseString(it).asJsonObject }
        // history_clear comes first even though the feed impression was queued earlier.
        assertEquals("history_clear", sent.first()["type"].asString)
        assertTrue(sent.any { it["type"].asString == "feed_impression" && it["data"].asJsonObject["dramaId"].asInt == shown })
    }
}
