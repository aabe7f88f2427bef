package app.feed

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import tv.dalneno.data.Drama
import tv.dalneno.data.Episode
import tv.dalneno.mobile.MobileApplication
import tv.dalneno.mobile.MobileFeedPage
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Client of the mobile feed and events API. Paths are relative to [baseUrl]:
 * GET feed?session=&cursor=, GET manifests?ids=1,2, POST events (a JSON array of queued events)
 * and GET source?episode=&orientation=. Every request carries the install id and key of [store].
 */
class MobileApi(private val store: MobileLibraryStore, private val baseUrl: String = System.getProperty("dalneno.mobile.url", "https://c.example/api/v1/")) {
    private val gson = Gson()
    private val client = OkHttpClient.Builder().apply {
        val sslContext = MobileApplication.legacySslContext
        if (sslContext != null) sslSocketFactory(sslContext.socketFactory, checkNotNull(MobileApplication.legacyTrustManager))
    }
        .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
        .followRedirects(false).followSslRedirects(false).build()

    /** One page of the personalised feed; a null [cursor] asks for the first page. */
    suspend fun fetchFeed(sessionId: String, cursor: String?): MobileFeedPage {
        val url = url("feed").addQueryParameter("session", sessionId).apply { if (cursor != null) addQueryParameter("cursor", cursor) }.build()
        return gson.fromJson(get(url), MobileFeedPage::class.java) ?: throw IOException("Empty feed page")
    }

    /** Full records of the given dramas (a JSON array); ids the server does not know are left out. */
    suspend fun fetchManifests(ids: List<Int>): List<Drama> {
        if (ids.isEmpty()) return emptyList()
        val url = url("manifests").addEncodedQueryParameter("ids", ids.joinToString(",")).build()
        return gson.fromJson<List<Drama>>(get(url), object : TypeToken<List<Drama>>() {}.type) ?: emptyList()
    }

    /**
     * Sends the queued events in batches of up to 100, priority rows first, and deletes a batch
     * once the server accepted it. A failed batch throws and stays queued for the next flush.
     */
    suspend fun flushEvents(): Unit = withContext(Dispatchers.IO) {
        for (batch in 0 until 10) {
            val ids = ArrayList<String>()
            val payloads = ArrayList<String>()
            store.eventDb.readableDatabase.rawQuery("SELECT id,payload FROM events ORDER BY priority DESC, rowid LIMIT 100", null).use { c ->
                while (c.moveToNext()) { ids.add(c.getString(0)); payloads.add(c.getString(1)) }
            }
            if (ids.isEmpty()) break
            // Each stored payload is already one event's JSON object.
            val body = payloads.joinToString(",", "[", "]").toRequestBody("application/json".toMediaType())
            send(request(url("events").build()).post(body).build())
            store.eventDb.deleteEvents(ids)
            if (ids.size < 100) break
        }
    }

    /** The URL the server currently serves [episode] from, read from `{"url": ...}`. */
    suspend fun resolveSource(episode: Episode, orientation: String?): String {
        val url = url("source").addQueryParameter("episode", episode.id.toString()).addQueryParameter("orientation", orientation ?: "portrait").build()
        val root = gson.fromJson(get(url), JsonObject::class.java)
        return root?.getAsJsonPrimitive("url")?.asString ?: throw IOException("No source for episode ${episode.id}")
    }

    private fun url(path: String) = (baseUrl.trimEnd('/') + "/" + path).toHttpUrl().newBuilder()

    private fun request(url: HttpUrl) = Request.Builder().url(url)
        .header("X-Install-Id", store.installId).header("Authorization", "Bearer ${store.installKey}")

    private suspend fun get(url: HttpUrl) = send(request(url).get().build())

    // Runs the call on IO. Anything but a 2xx, redirects included, is an IOException.
    private suspend fun send(request: Request): String = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { r ->
            if (!r.isSuccessful) throw IOException("Mobile API ${r.code}")
            r.body?.string().orEmpty()
        }
    }
}
