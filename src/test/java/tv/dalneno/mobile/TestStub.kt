package tv.dalneno.mobile

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import stub.StubServer

/** Starts the stub server once per test JVM and points the app's settings at it. */
object TestStub {
    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("dalneno.catalog.url", it.url("/api/v1/"))
            System.setProperty("dalneno.analytics.url", it.url("/analytics/v1/"))
            System.setProperty("dalneno.mobile.url", it.url("/mobile/v1/"))
            System.setProperty("dalneno.media.address", "127.0.0.1")
        }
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
