package app.feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import com.google.gson.Gson
import okhttp3.OkHttpClient
import okhttp3.Request
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.data.Drama
import tv.dalneno.data.HotCategory
import tv.dalneno.data.RankingsData
import tv.dalneno.mobile.MainActivity
import tv.dalneno.mobile.MobileApplication
import java.io.IOException
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlin.coroutines.coroutineContext

/**
 * Content repository that serves cached API responses while they are fresh and
 * shares one network request between concurrent readers of the same path.
 */
class ContentRepository(context: MainActivity) {
    val baseUrl: String = System.getProperty("dalneno.catalog.url", "https://api.example/api/v1/")
    val apiToken: String = System.getProperty("dalneno.catalog.token", "YOUR_API_TOKEN")
    val client: OkHttpClient = OkHttpClient.Builder().let { builder ->
        // Use the app's own TLS context and trust manager when one is configured.
        val sslContext = MobileApplication.legacySslContext
        if (sslContext != null) {
            val socketFactory = sslContext.socketFactory
            val trustManager = checkNotNull(MobileApplication.legacyTrustManager)
            // The cleared field is reset only when the socket factory or trust manager actually
            // changes.
            builder.sslSocketFactory(socketFactory, trustManager)
        }
        builder.connectTimeout(8L, TimeUnit.SECONDS)
        builder.readTimeout(20L, TimeUnit.SECONDS)
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        builder.build()
    }
    @JvmField val store = LocalStore(context.applicationContext, "mobile-content-v1.db", 1)
    val detailsClient: OkHttpClient = pinnedClient(client)
    @JvmField val gson = Gson()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val pendingRequests = LinkedHashMap<String, FlightRecord>()
    @JvmField val memoryCache = ByteSizeCache(8 * 1024 * 1024)
    /**
     * The first 12 digest bytes become 24 hex characters. Changing the base URL, token, locale,
     * region or orientation changes this prefix, so entries stored under old settings are never
     * read.
     */
    val cacheKeyPrefix = MessageDigest.getInstance("SHA-256")
        .digest("$baseUrl|$apiToken|en-US|GLOBAL|portrait".toByteArray())
        .take(12).joinToString("") { "%02x".format(it) }

    fun cacheKey(path: String): String {
        // Detail keys get their own salt, so they do not share entries with any other stored form
        // of the same path.
        val isDetail = Regex("^dramas/[1-9][0-9]*\\?").containsMatchIn(path)
        val salt = if (isDetail) "origin-details-v1|" else ""
        return "$cacheKeyPrefix|$salt$path"
    }

    /** Reads a stored response for [path] that is not older than [maxAgeMillis], or null. */
    suspend fun readCache(path: String, maxAgeMillis: Long): CacheEntry? =
        withContext(Dispatchers.IO, CacheEntryLoader(this, path, maxAgeMillis, null) as suspend CoroutineScope.() -> CacheEntry?)

    /** Returns the drama; a stored copy is served when recent, or as a fallback on transient network errors. */
    suspend fun getDrama(id: Int, orientation: String? = "portrait", forceRefresh: Boolean = false): Drama {
        val path = "dramas/$id?orientation=${orientation ?: "portrait"}"
        // Only a stored copy of the same drama that is still playable and has episodes is reusable.
        val cached: Pair<CacheEntry, Drama>? = if (forceRefresh) null else readCache(path, 24 * 60 * 60 * 1000L)?.let { entry ->
            val drama = gson.fromJson<ApiEnvelope<Drama>>(entry.json, CachedDramaEnvelopeTypeToken().type).data
            if (drama != null && drama.id == id &&
                drama.playbackValidUntil > System.currentTimeMillis() && drama.episodes.isNotEmpty()) entry to drama else null
        }
        // Entries up to 24 hours old are read, but only those saved within 2 minutes are returned
        // directly. Older ones serve only as the fallback below.
        if (cached != null && System.currentTimeMillis() - cached.first.storedAt <= 2 * 60 * 1000L) return cached.second
        try {
            return gson.fromJson<ApiEnvelope<Drama>>(fetchCoalesced(path), FetchedDramaEnvelopeTypeToken().type).data!!
        } catch (e: IOException) {
            // This rethrows cancellation instead of turning it into a stale fallback.
            coroutineContext.ensureActive()
            // The fallback needs a retryable error and playback still valid now, since time has
            // passed during the fetch.
            if (!forceRefresh && isRetryable(e) && cached != null &&
                cached.second.playbackValidUntil > System.currentTimeMillis()) return cached.second
            throw e
        }
    }

    /** [onStale] receives an expired stored page before the network is asked for a new one. */
    suspend fun getDramaPage(page: Int = 1, categoryId: Int? = null, onStale: suspend (ApiEnvelope<List<Drama>>) -> Unit = {}): ApiEnvelope<List<Drama>> {
        val query = "dramas?page=$page&per_page=30" + (categoryId?.let { "&category_id=$it" }.orEmpty())
        val cached = readCache(query, 24 * 60 * 60 * 1000L)
        if (cached != null) {
            val envelope: ApiEnvelope<List<Drama>> = gson.fromJson(cached.json, CachedDramaListEnvelopeTypeToken().type)
            // The page is fresh for 5 minutes and kept for up to 24 hours as a stale preview.
            if (System.currentTimeMillis() - cached.storedAt <= 5 * 60 * 1000L) return envelope
            onStale(envelope)
        }
        return gson.fromJson(fetchCoalesced(query), FetchedDramaListEnvelopeTypeToken().type)
    }

    /** [onStale] receives expired stored categories before the network is asked for new ones. */
    suspend fun getCategories(onStale: suspend (List<HotCategory>) -> Unit): List<HotCategory> {
        val path = "categories"
        // Categories are kept for 7 days and treated as fresh for 1 day. Missing data becomes an
        // empty list.
        val cached = readCache(path, 7 * 24 * 60 * 60 * 1000L)
        if (cached != null) {
            val envelope: ApiEnvelope<List<HotCategory>> = gson.fromJson(cached.json, HotCategoriesTypeToken().type)
            if (System.currentTimeMillis() - cached.storedAt <= 24 * 60 * 60 * 1000L) {
                return envelope.data ?: emptyList<HotCategory>()
            }
            onStale(envelope.data ?: emptyList<HotCategory>())
        }
        val envelope: ApiEnvelope<List<HotCategory>> = gson.fromJson(fetchCoalesced(path), HotCategoryListToken().type)
        return envelope.data ?: emptyList<HotCategory>()
    }

    /** [onStale] receives expired stored rankings before the network is asked for new ones. */
    suspend fun getRankings(onStale: suspend (RankingsData) -> Unit): RankingsData {
        val path = "rankings"
        val cached = readCache(path, 60 * 60 * 1000L)
        if (cached != null) {
            val envelope: ApiEnvelope<RankingsData> = gson.fromJson(cached.json, CachedRankingsEnvelopeType().type)
            // Rankings are kept for 1 hour and fresh for 2 minutes. A fresh entry with null data
            // throws here instead of falling through to the network.
            if (System.currentTimeMillis() - cached.storedAt <= 2 * 60 * 1000L) return envelope.data!!
            val data = envelope.data
            if (data != null) onStale(data)
        }
        val envelope: ApiEnvelope<RankingsData> = gson.fromJson(fetchCoalesced(path), FetchedRankingsEnvelopeType().type)
        return envelope.data!!
    }

    /** [onStale] receives expired stored results before the network is asked for new ones. */
    suspend fun searchDramas(keyword: String, page: Int, onStale: suspend (ApiEnvelope<List<Drama>>) -> Unit): ApiEnvelope<List<Drama>> {
        // Trimming and the 100-character cap mean keywords differing only there share one path and
        // cache entry.
        val path = "search?keyword=" + URLEncoder.encode(keyword.trim().take(100), "UTF-8") + "&page=$page"
        val cached = readCache(path, 10 * 60 * 1000L)
        if (cached != null) {
            val envelope: ApiEnvelope<List<Drama>> = gson.fromJson(cached.json, CachedDramaListEnvelopeTypeToken().type)
            if (System.currentTimeMillis() - cached.storedAt <= 2 * 60 * 1000L) return envelope
            onStale(envelope)
        }
        return gson.fromJson(fetchCoalesced(path), FetchedDramaListEnvelopeTypeToken().type)
    }

    /** Network read shared by all concurrent callers of the same path. Returns the raw JSON. */
    suspend fun fetchCoalesced(path: String): String {
        // The record is registered and its consumers count raised under the same lock, so a caller
        // arriving at any time either joins the running request or starts a new one. It never
        // joins a record that is already being torn down.
        val record = synchronized(pendingRequests) {
            val record = pendingRequests.getOrPut(path) {
                // LAZY plus the start() below means only the first caller's entry launches the
                // request. Later callers just bump consumers.
                FlightRecord(scope.async(start = CoroutineStart.LAZY) { CacheWriter(this@ContentRepository, path).run() })
            }
            record.consumers++
            record.deferred.start()
            record
        }
        try {
            return record.deferred.await()
        } finally {
            synchronized(pendingRequests) {
                if (--record.consumers == 0) {
                    // The identity check keeps a newer record for the same path from being removed
                    // by a finishing older one.
                    if (pendingRequests[path] === record) pendingRequests.remove(path)
                    // The last waiter cancels a request that is still running.
                    if (!record.deferred.isCompleted) record.deferred.cancel()
                }
            }
        }
    }

    /** Drama details are retried once after a transient failure; other paths are not retried. */
    suspend fun fetchWithRetry(path: String): String {
        // Only detail paths get one retry, 250 ms after a retryable failure. Cancellation is
        // checked before waiting.
        if (!Regex("^dramas/[1-9][0-9]*\\?").containsMatchIn(path)) return executeRequest(path)
        return try { executeRequest(path) } catch (e: java.io.IOException) {
            if (!isRetryable(e)) throw e
            coroutineContext.ensureActive()
            delay(250)
            executeRequest(path)
        }
    }

    fun isRetryable(e: java.io.IOException): Boolean = when (e) {
        is java.io.InterruptedIOException, is java.net.ConnectException,
        is java.net.UnknownHostException, is java.net.SocketException -> true
        is CatalogException -> e.code in setOf(408, 500, 502, 503, 504)
        else -> false
    }

    suspend fun executeRequest(path: String) = suspendCancellableCoroutine<String> { continuation ->
        val request = Request.Builder().apply {
            url("${baseUrl.trimEnd('/')}/$path")
            header("Authorization", "Bearer $apiToken")
            header("Accept-Language", "en-US")
        }.build()
        // Drama details on the API host use the separate details client.
        val isDetail = request.url.host == "api.example" &&
            Regex("^dramas/[1-9][0-9]*\\?").containsMatchIn(path)
        val call = (if (isDetail) detailsClient else client).newCall(request)
        // Cancelling the waiting coroutine also cancels the underlying call.
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(ContentCallback(continuation, this@ContentRepository))
    }

    fun shutdown() {
        // Pending requests are snapshotted under the lock before the scope is cancelled.
        val deferred = synchronized(pendingRequests) {
            pendingRequests.values.mapTo(ArrayList(pendingRequests.size)) { it.deferred }
        }
        scope.cancel()
        // A separate scope is used because the own scope is already cancelled. The store closes
        // only after every pending request has finished.
        CoroutineScope(Dispatchers.IO).launch {
            deferred.joinAll()
            store.close()
        }
    }

    /** Drops every stored response, on disk and in memory. */
    fun clearStoredResponses() {
        store.clearEntries()
        synchronized(memoryCache) { memoryCache.evictAll() }
    }

    /** The details client: [client] with the media host pinned by [PinnedDnsResolver]. */
    private fun pinnedClient(client: OkHttpClient): OkHttpClient =
        client.newBuilder().dns(PinnedDnsResolver(client)).build()
}
