/*
 * Checks the data layer against the shared stub server. It covers the app's TLS setup at API 25,
 * CatalogClient over CatalogHttp, ContentRepository's memory and database caches with request
 * sharing and retries, and several small utilities. Most tests record the stub log's size first
 * and read only later lines through sent(), so requests from earlier tests do not count. Log lines
 * read "METHOD path status", so tests split off the path or the trailing status.
 */
package tv.dalneno.mobile

import android.os.Build
import android.os.Parcel
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.extractor.DefaultExtractorInput
import app.feed.CatalogException
import app.feed.ContentRepository
import app.intlist.ImmutableIntArray
import app.intlist.IntArraySlice
import app.parcel.ParcelableStringPair
import app.viewtree.walkViewTree
import imageextractor.ImageExtractor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers
import tv.dalneno.data.CatalogClient
import tv.dalneno.data.CatalogHttp
import java.io.IOException
import java.security.Provider
import java.security.Security
import javax.net.ssl.HttpsURLConnection

/** Jobs 1, 35, 36 and 38: TLS setup at start, the catalog client, the repository cache, standalone utilities. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val stub = TestStub.server
    private val token = "YOUR_API_TOKEN"

    /** Catalog requests logged since [from] whose path starts with [prefix], once [n] of them are in. */
    private fun sent(from: Int, prefix: String, n: Int = 1): List<String> {
        // Lines are recomputed on every check, because the stub keeps logging while the test
        // waits.
        fun lines() = stub.log().drop(from).filter { it.startsWith("GET /api/v1/$prefix") }
        // If the wait ends with fewer than n lines, the shorter list is returned and the caller's
        // assertion decides. With n = 0 it returns at once.
        TestStub.idleUntil { lines().size >= n }
        return lines()
    }

    @Test
    fun startSetsUpLegacyTlsOnlyOnApi25AndTheRepositoryUsesIt() {
        val activity = TestStub.launch().get()
        // At the default SDK level the app sets up no legacy TLS.
        assertNull(MobileApplication.legacySslContext)
        // API 25 with an (empty) device CA store: the bundled root passes the pin and is trusted.
        val caStore = object : Provider("TestCaStore", "1", "") {}
        // Registers a KeyStore type named AndroidCAStore backed by BouncyCastle's PKCS12 store, so
        // the device store can be opened under Robolectric and is empty.
        caStore["KeyStore.AndroidCAStore"] = "org.bouncycastle.jcajce.provider.keystore.pkcs12.PKCS12KeyStoreSpi\$BCPKCS12KeyStore"
        // The default socket factory and SDK level are saved so the finally block can undo what
        // onCreate changes.
        val defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        val sdk = Build.VERSION.SDK_INT
        Security.addProvider(caStore)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 25)
        try {
            (activity.application as MobileApplication).onCreate()
            val trust = MobileApplication.legacyTrustManager!!
            // Only the first RDN of each accepted issuer is compared, the text before the first
            // comma, and exactly one issuer must remain.
            assertEquals(listOf("CN=ISRG Root X1"), trust.acceptedIssuers.map { it.subjectX500Principal.name.substringBefore(',') })
            // The repository's HTTP client must use the very trust manager the application built.
            assertSame(trust, ContentRepository(activity).client.x509TrustManager)
        } finally {
            // The finally block restores the SDK level, provider, default factory and both static
            // fields, so later tests start without legacy TLS.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            Security.removeProvider(caStore.name)
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory)
            MobileApplication.legacySslContext = null
            MobileApplication.legacyTrustManager = null
        }
    }

    @Test
    fun catalogClientReadsEachEndpoint() {
        val client = CatalogClient(CatalogHttp(stub.url("/api/v1/"), token))
        val from = stub.log().size
        assertTrue(client.home("portrait").featuredDramas.isNotEmpty())
        assertEquals(listOf("Romance", "Revenge", "Fantasy", "Family"), client.categories().map { it.name })
        assertTrue(client.rankings().boards.isNotEmpty())
        assertEquals(5, client.drama(101, "landscape").episodes.size)
        // Page index 0 is sent as page=1 with per_page=30.
        val page = client.dramas(0, 1)
        assertEquals(listOf(101, 105, 109, 111, 115, 120, 124, 125), page.data!!.map { it.id })
        // Trimmed, cut at 100 chars (dropping "zzz"), form-encoded.
        val found = client.search("  Paper Stars" + " ".repeat(89) + "zzz", 0)
        assertEquals(listOf(105, 115, 125), found.data!!.map { it.id })
        // Strips the base path and the trailing status, leaving path and query.
        val paths = sent(from, "", 6).map { it.substringAfter("/api/v1/").substringBeforeLast(' ') }
        // For the search, trimming leaves "Paper Stars" (11 chars), 89 spaces and "zzz", 103 chars
        // in all. Cutting at 100 drops "zzz", and form encoding turns each space into '+'.
        assertEquals(listOf("home?orientation=portrait", "categories", "rankings", "dramas/101?orientation=landscape",
            "dramas?page=1&per_page=30&category_id=1", "search?keyword=Paper+Stars" + "+".repeat(89) + "&page=1"), paths)
    }

    @Test
    fun catalogClientRulesAndErrors() {
        val client = CatalogClient(CatalogHttp(stub.url("/api/v1/"), token))
        val http = CatalogHttp(stub.url("/api/v1/"), token)
        val from = stub.log().size
        // A blank token is refused with an IOException before any request is made.
        val blank = assertThrows(IOException::class.java) { CatalogClient(CatalogHttp(stub.url("/api/v1/"), " ")).categories() }
        assertEquals("API token is not configured", blank.message)
        // A leading slash, an absolute URL or a ".." segment is each refused with
        // IllegalArgumentException.
        for (path in listOf("/categories", "http://other/x", "dramas/../home?x=1")) {
            assertThrows(IllegalArgumentException::class.java) { http.get(path) }
        }
        assertThrows(IllegalArgumentException::class.java) { client.drama(0) }
        assertThrows(IllegalArgumentException::class.java) { client.home("square") }
        // With n = 0 this returns without waiting; an empty list shows none of the refused calls
        // above reached the stub.
        assertTrue(sent(from, "", 0).isEmpty())
        // A rejected token surfaces as the HTTP status in the message.
        val status = assertThrows(IOException::class.java) { CatalogClient(CatalogHttp(stub.url("/api/v1/"), "wrong")).rankings() }
        assertEquals("API 401", status.message)
        // A cut-off body is reported as an invalid response.
        stub.truncate("/api/v1/dramas/104", 1)
        assertEquals("Invalid API response", assertThrows(IOException::class.java) { client.drama(104) }.message)
        // A failure the stub serves with status 200 is still reported as unavailable content.
        stub.fail("/api/v1/dramas/104", 1, 200)
        assertEquals("Content is unavailable", assertThrows(IOException::class.java) { client.drama(104) }.message)
    }

    @Test
    fun repositoryCacheAnswersWhileFreshAndServesStaleWhileFailing() {
        val from = stub.log().size
        val activity = TestStub.launch().get()
        // The launch loads categories once; that request is the one counted below.
        TestStub.idleUntil { activity.categories.isNotEmpty() }
        val repo = activity.repository
        assertEquals(1, sent(from, "categories").size)
        // getCategories takes a callback for a stale preview, unused here. Repeated getDrama calls
        // must be answered from cache, one request each.
        val drama = runBlocking { repo.getCategories {}; repo.getDrama(113) }
        runBlocking { repo.getDrama(113) }
        assertEquals(1, sent(from, "categories").size)
        assertEquals(1, sent(from, "dramas/113").size)
        // Two days later (memory gone): categories are previewed stale, then asked again.
        repo.store.writableDatabase.execSQL("UPDATE entries SET stored_at=stored_at-?", arrayOf<Any>(2 * 86_400_000L))
        repo.memoryCache.evictAll()
        val stale = ArrayList<Any>()
        // The callback receives the four stored categories, and a second categories request still
        // goes out.
        runBlocking { repo.getCategories { stale.addAll(it) } }
        assertEquals(4, stale.size)
        assertEquals(2, sent(from, "categories", 2).size)
        // A detail older than 2 minutes serves while the failure lasts: one retry, then the stored copy.
        repo.store.writableDatabase.execSQL("UPDATE entries SET stored_at=? WHERE key LIKE '%dramas/113%'", arrayOf<Any>(System.currentTimeMillis() - 180_000L))
        repo.memoryCache.evictAll()
        // Two 503s fail both the first try and its one retry, so the stored copy is returned.
        stub.fail("/api/v1/dramas/113", 2, 503)
        assertEquals(drama.title, runBlocking { repo.getDrama(113) }.title)
        assertEquals(listOf("200", "503", "503"), sent(from, "dramas/113", 3).map { it.substringAfterLast(' ') })
    }

    @Test
    fun repositorySharesRequestsRetriesDetailsOnceAndShutsDown() {
        val from = stub.log().size
        val controller = TestStub.launch()
        val repo = controller.get().repository
        // Three concurrent calls for the same page share one request. distinct is needed because
        // all three return the same list.
        val pages = runBlocking { List(3) { async { repo.getDramaPage(1, 3) } }.awaitAll() }
        assertEquals(listOf(103, 107, 112, 116, 121, 126, 129), pages.flatMap { it.data!! }.map { it.id }.distinct())
        repo.store.clearEntries()
        // With the stored entries cleared, only the memory cache can answer, and the single logged
        // request below proves it did.
        runBlocking { repo.getDramaPage(1, 3) } // the memory cache still answers
        assertEquals(1, sent(from, "dramas?page=1&per_page=30&category_id=3").size)
        stub.fail("/api/v1/dramas/114", 1, 503)
        // One 503 followed by success shows a detail request is retried once.
        assertEquals(114, runBlocking { repo.getDrama(114) }.id)
        assertEquals(listOf("503", "200"), sent(from, "dramas/114", 2).map { it.substringAfterLast(' ') })
        // A 404 is not retried: exactly one request is logged.
        val missing = assertThrows(CatalogException::class.java) { runBlocking { repo.getDrama(999) } }
        assertEquals(404, missing.code)
        assertEquals(1, sent(from, "dramas/999").size)
        controller.pause().stop().destroy()
        // Destroying the activity cancels the repository's scope job.
        assertFalse(repo.scope.coroutineContext[kotlinx.coroutines.Job]!!.isActive)
        val before = stub.log().size
        // Calls after cancellation throw CancellationException rather than starting a request.
        assertThrows(CancellationException::class.java) { runBlocking { repo.getDramaPage(3) } }
        Thread.sleep(300) // time for a request, had one gone out, to reach the stub
        assertTrue(stub.log().drop(before).none { "dramas?page=3" in it })
    }

    @Test
    fun standaloneUtilities() {
        val activity = TestStub.launch().get()
        // PinnedDnsResolver sits in the repository's details client: the media host takes the pinned address.
        val dns = activity.repository.detailsClient.dns
        // The pinned name resolves to loopback but keeps its host name.
        assertEquals("127.0.0.1", dns.lookup("c.media.example").single().hostAddress)
        assertEquals("c.media.example", dns.lookup("c.media.example").single().hostName)
        // Other names fall through to normal resolution.
        assertTrue(dns.lookup("localhost").isNotEmpty())
        // ImageExtractor: 0 AVIF, 1 HEIF, 2 WebP, others AVIF.
        val avif = byteArrayOf(0, 0, 0, 28) + "ftypavif".toByteArray()
        val heif = byteArrayOf(0, 0, 0, 28) + "ftypheic".toByteArray()
        val webp = "RIFF".toByteArray() + byteArrayOf(9, 0, 0, 0) + "WEBP".toByteArray()
        // Feeds the bytes through a DefaultExtractorInput whose reader copies from cursor at and
        // returns the count copied, up to n.
        fun sniff(format: Int, bytes: ByteArray): Boolean {
            var at = 0
            return ImageExtractor(format).sniff(DefaultExtractorInput({ b, o, n ->
                minOf(n, bytes.size - at).also { System.arraycopy(bytes, at, b, o, it); at += it } }, 0, bytes.size.toLong()))
        }
        assertEquals(listOf(true, false, false), listOf(avif, heif, webp).map { sniff(0, it) })
        assertEquals(listOf(false, true, false), listOf(avif, heif, webp).map { sniff(1, it) })
        assertEquals(listOf(false, false, true), listOf(avif, heif, webp).map { sniff(2, it) })
        assertEquals(listOf(true, false, false), listOf(avif, heif, webp).map { sniff(3, it) })
        // Int lists compare and hash like List<Int>; sublists index the shared array.
        val slice = IntArraySlice(0, 4, intArrayOf(9, 1, 2, 1))
        assertEquals(listOf(1, 2), slice.subList(1, 3))
        assertEquals(ImmutableIntArray(intArrayOf(1, 2)).hashCode(), slice.subList(1, 3).hashCode())
        assertEquals(ImmutableIntArray(intArrayOf(1, 2)), ImmutableIntArray(intArrayOf(1, 2)))
        // Indexes count from the sublist's start: subList(1, 4) is [1, 2, 1], giving indexOf(1) =
        // 0, lastIndexOf(1) = 2 and indexOf(2) = 1.
        assertEquals(listOf(0, 2, 1), listOf(slice.subList(1, 4).indexOf(1), slice.subList(1, 4).lastIndexOf(1), slice.subList(1, 4).indexOf(2)))
        // An empty range must equal an empty list.
        assertEquals(listOf<Int>(), slice.subList(2, 2))
        // ParcelableStringPair survives a parcel.
        val parcel = Parcel.obtain()
        ParcelableStringPair("TITLE", "Moonlit").writeToParcel(parcel, 0)
        // Rewinding is needed before reading back what was just written.
        parcel.setDataPosition(0)
        val pair = ParcelableStringPair.CREATOR.createFromParcel(parcel)
        assertEquals(listOf("TITLE", "Moonlit"), listOf(pair.key, pair.value))
        assertEquals(ParcelableStringPair("TITLE", "Moonlit"), pair)
        // walkViewTree yields the root, then its descendants depth-first.
        val inner = LinearLayout(activity).apply { addView(TextView(activity).apply { text = "a" }) }
        val root = FrameLayout(activity).apply { addView(inner); addView(TextView(activity).apply { text = "b" }) }
        // walkViewTree yields into the enclosing sequence builder, so toList collects the visit
        // order.
        val walked = sequence { walkViewTree(root) }.toList()
        assertEquals(listOf(root, inner, inner.getChildAt(0), root.getChildAt(1)), walked)
    }
}
