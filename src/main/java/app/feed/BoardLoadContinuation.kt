/*
 * Turns one named board from a rankings response into a plain drama list and feeds it to
 * launchLoad as if it were a successful page response. The board's items are copied into a drama
 * list and wrapped in an envelope with success = true and default page meta. The hand-off then
 * switches to the main dispatcher, so launchLoad receives both the envelope and the raw board
 * items with stale = false.
 */
package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.data.Drama
import tv.dalneno.data.PageMeta
import tv.dalneno.data.RankingsData
import tv.dalneno.mobile.MainActivity

suspend fun MainActivity.loadBoard(rankings: RankingsData,
    boardName: String,
    requestId: Int,
    page: Int,
    currentPage: Ref.IntRef,
    firstLogged: Ref.BooleanRef,
    startedAt: Long,
    adapter: DramaAdapter,
    searchText: String,
    loading: Ref.BooleanRef,
    filterKey: String,
    refresh: Boolean,
    recycler: RecyclerView,
    rankedAdapter: RankingAdapter,
    failed: Ref.BooleanRef,
    category: Ref.ObjectRef<*>,
    lastPage: Ref.IntRef,
    version: Ref.IntRef,
    caption: TextView,
    ranking: Ref.ObjectRef<*>,
    shelfKey: String) {
    // A missing board name gives an empty item list, so launchLoad still runs, with an empty
    // envelope, rather than being skipped.
    val boardItems = rankings.boards[boardName]?.items ?: emptyList()
    // Sized to the item count, since every item contributes exactly one drama.
    val dramas = ArrayList<Drama>(boardItems.size)
    boardItems.forEach { item ->
        dramas += item.drama
    }
    val payload = ApiEnvelope<List<Drama>>(
        success = true,
        data = dramas,
        meta = PageMeta()
    )
    // launchLoad receives the adapters, recycler and caption, so the call is moved onto the main
    // dispatcher; the caller may be on any dispatcher.
    withContext(Dispatchers.Main) {
        launchLoad(
            requestId,
            page,
            currentPage,
            firstLogged,
            this@loadBoard,
            startedAt,
            adapter,
            searchText,
            loading,
            filterKey,
            refresh,
            recycler,
            boardName,
            rankedAdapter,
            failed,
            category,
            lastPage,
            version,
            caption,
            ranking,
            shelfKey,
            payload,
            boardItems,
            false
        )
    }
}
