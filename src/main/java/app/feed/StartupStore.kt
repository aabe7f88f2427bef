/*
 * Holds startup preferences, a Gson instance and an HTTP client. It builds a feed scope key by
 * joining, with a pipe, the API base URL, the install id, the history and preference epochs, the
 * active network, the primary locale and the orientation.
 */
package app.feed

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import com.google.gson.Gson
import okhttp3.OkHttpClient

class StartupStore(
    private val context: Context,
    private val library: MobileLibraryStore,
) {
    @JvmField val preferences = context.getSharedPreferences("feed-startup-v1", Context.MODE_PRIVATE)
    @JvmField val gson = Gson()
    private val client = OkHttpClient()

    /**
     * Any change to one of these parts produces a different string. Rotating the device, for
     * example, switches the last part between portrait and landscape. When there is no active
     * network, that part becomes the text null.
     */
    fun buildFeedScope(): String {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork?.toString()
        val configuration = context.resources.configuration
        return listOf(
            System.getProperty("dalneno.mobile.url", "https://c.example/api/v1/"),
            library.installId,
            library.historyEpoch,
            library.preferenceEpoch,
            network,
            configuration.locales[0].toLanguageTag(),
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait",
        ).joinToString("|")
    }
}
