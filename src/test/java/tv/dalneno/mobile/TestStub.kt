package tv.dalneno.mobile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.StubServer
import java.time.Duration

/** Starts the stub server once per test JVM, points the app's settings at it, and starts the app. */
object TestStub {
    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("dalneno.catalog.url", it.url("/api/v1/"))
            System.setProperty("dalneno.analytics.url", it.url("/analytics/v1/"))
            System.setProperty("dalneno.mobile.url", it.url("/mobile/v1/"))
            System.setProperty("dalneno.media.address", "127.0.0.1")
        }
    }

    /** Runs the main looper, a little at a time, until [done] holds or 20 s pass; returns [done]. */
    fun idleUntil(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** Starts the app the way Android does and waits until Home shows its first story. */
    fun launch(): ActivityController<MainActivity> {
        server
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { controller.get().feedDramas.isNotEmpty() }
        return controller
    }

    /** The text of every shown TextView under [root], in layout order. */
    fun visibleTexts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }
}
