/*
 * Robolectric tests of the Theater tab against the shared stub server. They cover search as the
 * user types, category chips, ranking boards chosen from the sort menu, paging, retry captions,
 * and cached pages shown when a request fails. Each test reads the single RecyclerView that holds
 * a DramaAdapter or RankingAdapter, and counts the catalog requests logged since the last mark.
 * The stub's fail and delay hooks make chosen requests fail or answer late. The
 * catalog_performance rows in the app's event database show whether a page came from the network
 * or from a stale cache entry.
 */
package tv.dalneno.mobile

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.DramaAdapter
import app.feed.RankingAdapter
import app.feed.RankingViewHolder
import tv.dalneno.data.RankingItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

/** Theater (jobs 23-26): search as you type, category chips, rankings, paging and retry. */
@RunWith(RobolectricTestRunner::class)
class TheaterTest {
    private val stub = TestStub.server
    private lateinit var activity: MainActivity
    /**
     * Log size at a chosen moment. served() keeps only later list, search and ranking requests, so
     * "GET /api/v1/dramas/101 200" never counts, because the pattern needs dramas to be followed
     * by a question mark.
     */
    private var mark = 0

    /**
     * The view and all its descendants, depth first, whether shown or not.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    private fun shown() = views(activity.window.decorView).filter { it.isShown }

    private fun click(text: String) {
        var v: View? = shown().first { it is TextView && it.text.toString() == text }
        // Climbs from the label to its nearest clickable ancestor, since the text may sit inside a
        // clickable row or tab. The first call above throws if no shown TextView has the text.
        while (v != null && !v.isClickable) v = v.parent as? View
        v!!.performClick()
    }

    /**
     * single fails unless exactly one list in the tree has a drama or ranking adapter.
     */
    private fun recycler() = views(activity.window.decorView).filterIsInstance<RecyclerView>()
        .single { it.adapter is DramaAdapter || it.adapter is RankingAdapter }

    /**
     * Empty while the list shows rankings.
     */
    private fun titles() = (recycler().adapter as? DramaAdapter)?.items?.map { it.title }.orEmpty()

    /**
     * The shown error caption, found by the word retry; null when none is shown.
     */
    private fun caption() = shown().filterIsInstance<TextView>().firstOrNull { it.text.contains("retry") }

    /** Theater's catalog requests served since [mark]. */
    private fun served() = stub.log().drop(mark).filter { Regex("GET /api/v1/(dramas\\?|search\\?|rankings)").containsMatchIn(it) }

    private fun type(text: String) = activity.searchField!!.setText(text)

    /**
     * Moves the main looper's clock on by ms and runs whatever falls due, so debounce timers fire
     * without real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the app and opens Theater with its tab; waits for the catalog's page 1. */
    private fun openTheater() {
        activity = TestStub.launch().get()
        // Set after launch, so the requests made at app start are not counted.
        mark = stub.log().size
        click("Theater")
        // Thirty rows is the catalog's first page, which the app asks for with per_page=30.
        assertTrue(TestStub.idleUntil { titles().size == 30 })
    }

    @Test
    fun searchAsYouTypeShowsMatchesAfterThePauseAndClearingShowsTheCatalog() {
        activity = TestStub.launch().get()
        shown().first { it.contentDescription == "Search stories" }.performClick()
        assertEquals(1, activity.tabIndex)
        val field = activity.searchField!!
        val keyboard = shadowOf(activity.getSystemService(InputMethodManager::class.java))
        assertTrue(field.hasFocus())
        assertTrue(TestStub.idleUntil { titles().size == 30 && keyboard.isSoftInputVisible })
        recycler().scrollBy(0, 3000)
        idle(100)
        val scrolled = (recycler().layoutManager as GridLayoutManager).findFirstVisibleItemPosition()
        assertTrue(scrolled > 0)
        mark = stub.log().size
        type("s")
        idle(200)
        type("sta")
        idle(300)
        // Neither the 200 ms between the first edits nor 300 ms after "sta" is enough to start a
        // search.
        assertTrue(served().isEmpty())
        // The trailing space is dropped: the request checked below asks for keyword=stars.
        type("stars ")
        assertTrue(TestStub.idleUntil { titles().size == 3 })
        assertEquals(listOf("Paper Stars", "Paper Stars: Graduation", "Paper Stars: Reunion"), titles())
        // Debounce: only the last text of a quick run of edits is searched.
        assertEquals(listOf("GET /api/v1/search?keyword=stars&page=1 200"), served())
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertFalse(keyboard.isSoftInputVisible || field.hasFocus())
        type("")
        assertTrue(TestStub.idleUntil { titles().size == 30 })
        // The catalog comes back from its shelf, rows and scroll, without a request.
        idle(100)
        assertEquals(scrolled, (recycler().layoutManager as GridLayoutManager).findFirstVisibleItemPosition())
        assertEquals(1, served().size)
    }

    @Test
    fun staleSearchResponseIsDroppedAndNoMatchSaysSo() {
        openTheater()
        // The answer for "stars" is held back until "dragon" has been typed and shown.
        stub.delay("/api/v1/search?keyword=stars", 1500)
        type("stars")
        assertTrue(TestStub.idleUntil { served().any { "keyword=stars" in it } })
        type("dragon")
        assertTrue(TestStub.idleUntil { titles() == listOf("The Last Dragon Keeper") })
        // 1.6 s of real time outlasts the 1.5 s hold, so the stars reply has arrived; after the
        // idle, the list must still show the dragon result.
        Thread.sleep(1600)
        idle(100)
        assertEquals(listOf("The Last Dragon Keeper"), titles())
        type("zzz")
        assertTrue(TestStub.idleUntil { shown().any { it is TextView && it.text.toString() == "No stories found" } })
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun staleCachedPageStandsInWhenTheNetworkFails() {
        openTheater()
        val repository = activity.repository
        repository.store.putEntry(repository.cacheKey("search?keyword=stars&page=1"),
            """{"success":true,"data":[{"id":105,"title":"Paper Stars"}],"meta":{"page":1,"last_page":1}}""")
        // Ages every cache entry by 300,000 ms, making the stored page five minutes older.
        repository.store.writableDatabase.execSQL("UPDATE entries SET stored_at = stored_at - 300000")
        // Only the next stars search fails, with 500, so the cached page is the only answer the
        // app has.
        stub.fail("/api/v1/search?keyword=stars", 1)
        val logged = perfEvents().size
        type("stars")
        // Waits for both the failed request and a catalog_performance event beyond the count taken
        // before typing.
        assertTrue(TestStub.idleUntil { served().any { "keyword=stars" in it } && perfEvents().size > logged })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("Paper Stars"), titles())
        assertTrue(perfEvents().last().contains("\"stale\":true"))
    }

    @Test
    fun categoryChipShowsOnlyItsCategory() {
        openTheater()
        assertTrue(shown().map { (it as? TextView)?.text?.toString() }.containsAll(listOf("All", "Romance", "Revenge", "Fantasy", "Family")))
        mark = stub.log().size
        click("Fantasy")
        assertTrue(TestStub.idleUntil { titles().size == 7 })
        assertTrue(recycler().let { r -> (r.adapter as DramaAdapter).items.all { it.type?.name == "Fantasy" } })
        assertEquals(listOf("GET /api/v1/dramas?page=1&per_page=30&category_id=3 200"), served())
        assertTrue(shown().first { it is TextView && it.text.toString() == "Fantasy" }.isSelected)
        click("All")
        assertTrue(TestStub.idleUntil { titles().size == 30 })
        // Back on All the count stays at one: the catalog shows again without asking the server.
        assertEquals(1, served().size)
        // A failed first page of a new chip keeps none of the rows before it; a tap asks for page 1 again.
        stub.fail("/api/v1/dramas?page=1&per_page=30&category_id=4", 1)
        click("Family")
        assertTrue(TestStub.idleUntil { caption() != null })
        assertEquals("Couldn\u2019t load stories. Tap to retry." to emptyList<String>(), caption()!!.text.toString() to titles())
        caption()!!.performClick()
        assertTrue(TestStub.idleUntil { titles().size == 7 })
        // drop(1) skips the Fantasy request. The rest end as "category_id=4 500" and
        // "category_id=4 200": the failed try, then the retry from the caption.
        assertEquals(listOf("category_id=4 500", "category_id=4 200"), served().drop(1).map { it.substringAfterLast("&") })
    }

    @Suppress("UNCHECKED_CAST")
    private fun ranked() = ((recycler().adapter as? RankingAdapter)?.items as List<RankingItem>?).orEmpty()

    /** Each ranked row as "rank|title|meta|badge|rank colour". */
    private fun rankedRows(): List<List<Any>> {
        val adapter = recycler().adapter as RankingAdapter
        return (0 until adapter.itemCount).map {
            // A new holder is created and bound for each position, so rows outside the screen are
            // read as well.
            val holder = adapter.createViewHolder(recycler(), 0) as RankingViewHolder
            adapter.bindViewHolder(holder, it)
            listOf(holder.rankView.text.toString(), holder.titleView.text.toString(), holder.metaView.text.toString(),
                holder.badgeView.text.toString(), holder.rankView.currentTextColor)
        }
    }

    private fun sortBy(label: String) {
        // Taps the sort button, then calls the popup's click listener directly with the one item
        // titled label. single fails if no item or several items match.
        shown().first { it is ImageView && it.contentDescription?.startsWith("Sort:") == true }.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.single { it.title == label }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    @Test
    fun trendingAndCompletedShowRankedRowsWithBadges() {
        openTheater()
        sortBy("Trending")
        assertTrue(TestStub.idleUntil { ranked().size == 10 })
        assertTrue(perfEvents().last().contains("\"stale\":false"))
        val rows = rankedRows()
        val gold = -12160
        val grey = -4343891
        // The first rows cover each badge kind: a rise in places, a plain top rank and a new
        // entry, each with the top rows' rank colour.
        assertEquals(listOf("01", "Midnight Billionaire", "Romance \u00b7 5 episodes", "\u2191 3 places", gold), rows[0])
        assertEquals(listOf("02", "Moonlit Contract", "Romance \u00b7 5 episodes", "TOP 02", gold), rows[1])
        assertEquals(listOf("03", "Second Face", "Revenge \u00b7 4 episodes", "NEW TO CHART", gold), rows[2])
        assertEquals(listOf("04", "Paper Stars", "Romance \u00b7 6 episodes", "TOP 04", grey), rows[3])
        // The ninth row has no rank. It shows a dash and the DISCOVER badge, and the same rank
        // colour as the fourth row.
        assertEquals(listOf("\u2014", "The Prince's Tutor", "Romance \u00b7 3 episodes", "DISCOVER", grey), rows[8])
        assertEquals("Sort: Trending", shown().first { it.contentDescription?.startsWith("Sort:") == true }.contentDescription)
        sortBy("Completed")
        assertTrue(TestStub.idleUntil { ranked().firstOrNull()?.drama?.id == 101 })
        assertEquals(listOf("02", "Paper Stars", "Romance \u00b7 6 episodes", "\u2191 1 places", gold), rankedRows()[1])
        // A tap on a ranked row opens that drama.
        idle(100)
        recycler().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(TestStub.idleUntil { activity.currentDrama?.id == 101 })
    }

    private fun perfEvents(): List<String> {
        activity.store.eventDb.readableDatabase.rawQuery("SELECT payload FROM events", null).use { c ->
            val out = ArrayList<String>()
            // A plain substring test on the raw JSON payload picks out catalog_performance events.
            while (c.moveToNext()) if ("catalog_performance" in c.getString(0)) out.add(c.getString(0))
            return out
        }
    }

    @Test
    fun scrollingLoadsTheNextPageAndAFailedPageRetriesOnTap() {
        openTheater()
        type("the")
        // Search requests carry no per_page, so the stub's default of 20 applies. Twenty-four
        // matches give a page of 20, then a last page of 4.
        assertTrue(TestStub.idleUntil { titles().size == 20 })
        stub.fail("/api/v1/search?keyword=the&page=2", 1)
        idle(100)
        // A scroll far past the end reaches the bottom and asks for page 2.
        recycler().scrollBy(0, 20000)
        assertTrue(TestStub.idleUntil { caption() != null })
        assertEquals("Couldn\u2019t load more stories. Tap to retry.", caption()!!.text.toString())
        assertEquals(20, titles().size)
        caption()!!.performClick()
        assertTrue(TestStub.idleUntil { titles().size == 24 })
        assertEquals(null, caption())
        // Last page: more scrolling asks for nothing.
        recycler().scrollBy(0, 20000)
        idle(500)
        val searches = served().filter { "search" in it }
        // substringAfter keeps what follows the first &, as in "page=2 500".
        assertEquals(listOf("page=1 200", "page=2 500", "page=2 200"), searches.map { it.substringAfter("&") })
        // One catalog_performance per page shown: catalog page 1, search pages 1 and 2.
        val events = perfEvents()
        assertEquals(3, events.size)
        assertTrue(events.none { "\"stale\":true" in it })
        // The count is the whole list after page 2, 24 rows, not the 4 rows that page added. The
        // message lists every count if the check fails.
        assertTrue(events.map { Regex("\"count\":(\\d+)").find(it)!!.groupValues[1] }.toString(), events.last().contains("\"count\":24"))
    }
}
