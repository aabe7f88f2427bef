/*
 * Records app analytics events, wrapping each one in a JSON envelope that carries installation,
 * session, screen and device fields, and stores it in a local outbox before any network call.
 * Events leave the outbox oldest first, one per request, through flushOutbox under a mutex. When
 * events remain, a persisted JobScheduler job is booked for a later retry. Screen visits are timed
 * by a stay clock whose closed segments become screen_stay events, and a main-thread heartbeat
 * reports active time split at UTC day boundaries. init must run first, because track drops events
 * until it has.
 */
package app.feed

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.database.DatabaseUtils
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tv.dalneno.data.ScreenStayClock
import tv.dalneno.data.SessionPolicy
import tv.dalneno.data.TimeSegments
import tv.dalneno.mobile.MobileAnalyticsRetry
import tv.dalneno.mobile.MobileApplication
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object Analytics {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later track calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Serialises flushes, so two coroutines never read and send the same oldest row before it is
     * deleted.
     */
    private val mutex = Mutex()
    private val json = Gson()
    /**
     * Redirects are off, so a 3xx reply falls into the non-2xx branch of flushOutbox and the event
     * stays queued. When a legacy SSL context exists, checkNotNull throws if its trust manager is
     * missing.
     */
    @JvmField val httpClient = OkHttpClient.Builder().apply {
        val sslContext = MobileApplication.legacySslContext
        if (sslContext != null) sslSocketFactory(sslContext.socketFactory, checkNotNull(MobileApplication.legacyTrustManager))
    }
        .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
        .followRedirects(false).followSslRedirects(false).build()

    /**
     * Set only by init, so touching it earlier throws.
     */
    internal lateinit var outboxQueue: LocalStore
    private lateinit var appContext: Context
    private var installationId = ""
    private var sessionId = ""
    /**
     * Created once per process load, so every event and visit in one process shares these ids.
     */
    private val processId = UUID.randomUUID().toString()
    var currentScreen = "home"
    private val screenInstanceId = UUID.randomUUID().toString()
    val screenStayClock = ScreenStayClock()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * active stops heartbeatTask from re-posting itself, and screenTracking decides whether
     * setScreen opens a visit.
     */
    private var initialized = false; var active = false; var screenTracking = false
    /**
     * The monotonic and wall-clock positions where the last heartbeat ended; heartbeat measures
     * the next interval from them.
     */
    var lastHeartbeatElapsed = 0L; var lastHeartbeatMs = 0L

    // Re-posts itself on the main thread while the app is active.
    val heartbeatTask: Runnable = object : Runnable { override fun run() { if (!active) return; heartbeat(); mainHandler.postDelayed(this, 60_000L) } }

    /**
     * The installation id is created once and saved with a synchronous commit. The stored session
     * id is reused unless SessionPolicy.renew rejects it for the last active_at time, in which
     * case a new one is saved. The final scheduleRetry lets events left from an earlier run be
     * sent.
     */
    @Synchronized fun init(context: Context) { if (initialized) return
        appContext = context.applicationContext; outboxQueue = LocalStore(appContext)
        installationId = preferences().getString("installation", null) ?: newUuid().also { preferences().edit().putString("installation", it).commit() }
        sessionId = preferences().getString("session", null)?.takeUnless { SessionPolicy.INSTANCE.renew(preferences().getLong("active_at", 0L), System.currentTimeMillis()) } ?: newUuid().also { preferences().edit().putString("session", it).commit() }; initialized = true; scheduleRetry()
    }

    fun track(eventName: String, props: Map<String, Any?> = emptyMap()) = track(eventName, props, System.currentTimeMillis())

    /**
     * Caller props are added last, so they override defaults such as "screen", while page_name
     * still uses currentScreen.
     */
    fun track(eventName: String, props: Map<String, Any?>, occurredAt: Long) {
        if (!initialized) return; val eventId = newUuid()
        val properties = mapOf("screen" to currentScreen, "schema_version" to 2, "page_stay_version" to 1, "client_platform" to "android_app", "app_package" to appContext.packageName, "process_id" to processId, "environment" to "production", "qa" to false, "device_model" to Build.MODEL, "device_manufacturer" to Build.MANUFACTURER, "os_version" to Build.VERSION.SDK_INT, "locale" to Locale.getDefault().toLanguageTag(), "country" to "unknown", "channel" to "unknown", "business_timezone" to "UTC") + props
        val payload = json.toJson(mapOf("event_id" to eventId, "event_name" to eventName, "installation_id" to installationId, "session_id" to sessionId, "occurred_at" to occurredAt.toString(), "app_version_code" to 37, "app_version_name" to "0.5.7", "page_name" to currentScreen, "properties" to properties))
        // The event is stored before sending, so it survives a failed request; if rows remain
        // after the flush, a retry job is booked.
        scope.launch { outboxQueue.addToOutbox(eventId, payload); if (flushOutbox()) scheduleRetry() }
    }

    /**
     * It returns early only when the screen is unchanged and a visit is open, so returning to the
     * same screen after a pause still opens a new visit.
     */
    fun setScreen(screen: String) { if (currentScreen == screen && screenStayClock.current != null) return; currentScreen = screen; if (screenTracking) enterScreen(screen) }

    /**
     * Segments closed by the switch are sent as screen_stay before the screen_view, and
     * previous_screen is "unknown" when no visit is open.
     */
    fun enterScreen(screen: String) {
        val previous = screenStayClock.current?.screen ?: "unknown"
        val visit = ScreenStayClock.Visit(screenInstanceId, screen, screenInstanceId, newUuid())
        trackSegments(screenStayClock.enter(visit, SystemClock.elapsedRealtime(), System.currentTimeMillis()))
        track("screen_view", mapOf("screen" to screen, "previous_screen" to previous, "screen_instance_id" to screenInstanceId, "visit_id" to visit.id, "stay_tracking" to true))
    }

    /** Closes the open visit when the app leaves the foreground, so time in the background never counts as a stay. */
    fun pauseScreen() = trackSegments(screenStayClock.pause(screenInstanceId, SystemClock.elapsedRealtime(), System.currentTimeMillis()))

    /**
     * Active time is the elapsed-realtime delta, clamped at zero, added to the last heartbeat's
     * wall-clock end instead of reading the wall clock. clock_anomaly marks a drift of more than 5
     * s. For example, start 86_390_000 and endMs 86_460_000 give 10_000 ms up to 86_400_000, then
     * 60_000 ms. Each event is dated end - 1 so it falls on its own day.
     */
    fun heartbeat() {
        val elapsed = SystemClock.elapsedRealtime(); val activeMs = (elapsed - lastHeartbeatElapsed).coerceAtLeast(0L); val endMs = lastHeartbeatMs + activeMs; var start = lastHeartbeatMs
        // Split the active time at UTC day boundaries.
        while (start < endMs) { val utcDayEnd = (start / 86_400_000L + 1) * 86_400_000L; val end = minOf(endMs, utcDayEnd)
            track("activity_heartbeat", mapOf("active_ms" to end - start, "segment_start_ms" to start, "segment_end_ms" to end, "business_date" to TimeSegments.INSTANCE.day(start), "clock_anomaly" to (abs(endMs - System.currentTimeMillis()) > 5_000L)), end - 1L); start = end }
        lastHeartbeatElapsed = elapsed; lastHeartbeatMs = endMs
        // init reads active_at to decide whether the session is renewed.
        preferences().edit().putLong("active_at", System.currentTimeMillis()).apply()
        trackSegments(screenStayClock.sample(elapsed, System.currentTimeMillis()))
    }

    /**
     * Events are dated end - 1 but never before start, so a zero-length segment is dated at its
     * start.
     */
    fun trackSegments(segments: List<ScreenStayClock.Segment>) {
        segments.forEach { s -> track("screen_stay", mapOf("screen" to s.visit.screen, "screen_instance_id" to s.visit.instance, "visit_id" to s.visit.id, "seq" to s.seq, "duration_ms" to s.end - s.start, "segment_start_ms" to s.start, "segment_end_ms" to s.end, "business_date" to TimeSegments.INSTANCE.day(s.start), "reason" to s.reason, "measurement" to "resumed_monotonic_v1", "clock_anomaly" to s.clockAnomaly), maxOf(s.start, s.end - 1L)) }
    }

    // Sends up to 50 queued events; returns true while events are left for a later retry.
    suspend fun flushOutbox(): Boolean = mutex.withLock {
        // Rows are read in rowid order, and an empty outbox ends the flush with false.
        repeat(50) { val event = outboxQueue.readableDatabase.rawQuery("SELECT id,payload FROM outbox ORDER BY rowid LIMIT 1", null).use { c -> if (c.moveToFirst()) c.getString(0) to c.getString(1) else null } ?: return@withLock false
            try {
                val request = Request.Builder().url(System.getProperty("dalneno.analytics.url", "https://c.analytics.example/api/v1/").trimEnd('/') + "/analytics/events").header("Authorization", "Bearer " + System.getProperty("dalneno.analytics.token", "<ANALYTICS_TOKEN>")).post(event.second.toRequestBody("application/json".toMediaType())).build()
                val (code, body) = withContext(Dispatchers.IO) { httpClient.newCall(request).execute().use { r -> r.code to r.body?.string().orEmpty() } }
                // A 2xx reply counts only when success is true, received is 1 and accepted plus
                // duplicates is 1, so a duplicate still clears the row. Any other 2xx stops the
                // flush. A 400 or 422 quarantines the row so it can't block the queue, and every
                // other code stops the flush.
                if (code in 200..299) { val root = json.fromJson(body, JsonObject::class.java); val success = root.getAsJsonPrimitive("success"); if (success == null || !success.asBoolean) return@withLock true; val data = root.getAsJsonObject("data") ?: return@withLock true; val received = data.getAsJsonPrimitive("received"); if (received == null || received.asInt != 1) return@withLock true; val accepted = data.getAsJsonPrimitive("accepted")?.asInt ?: 0; val duplicates = data.getAsJsonPrimitive("duplicates")?.asInt ?: 0; if (accepted + duplicates != 1) return@withLock true; outboxQueue.removeFromOutbox(event.first) } else if (code == 400 || code == 422) outboxQueue.moveToQuarantine(code, event.first, event.second) else return@withLock true
            } catch (e: CancellationException) { throw e } catch (e: Exception) { return@withLock true } }
        // Reached after 50 sends; it reports whether rows remain.
        DatabaseUtils.longForQuery(outboxQueue.readableDatabase, "SELECT COUNT(*) FROM outbox", null) > 0L
    }

    /**
     * It returns if job 7202 is already pending, so at most one retry job exists. The job waits
     * for any network, survives reboot and backs off exponentially from 30 s.
     */
    internal fun scheduleRetry() { val scheduler = appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler; if (scheduler.allPendingJobs.any { it.id == 7202 }) return; scheduler.schedule(JobInfo.Builder(7202, ComponentName(appContext, MobileAnalyticsRetry::class.java)).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).setMinimumLatency(30_000L).setBackoffCriteria(30_000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL).build()) }

    private fun preferences() = appContext.getSharedPreferences("mobile_analytics", Context.MODE_PRIVATE)
    @JvmStatic fun newUuid() = UUID.randomUUID().toString()
}
