package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
    generation: e2.n_2,
    loading: e2.l_2,
    requestSequence: Long,
    adapter: X0.o_2,
    boardType: String,
    refreshing: e2.l_2,
    boardTitle: String,
    switchToTab: Boolean,
    recyclerView: RecyclerView,
    paging: PagingState,
    endReached: e2.l_2,
    sortState: e2.p_2,
    currentPage: e2.n_2,
    lastPage: e2.n_2,
    statusView: TextView,
    queryState: e2.p_2,
    heading: String) {
    // A missing board gives an empty list that is still delivered as a successful result.
    val rawBoardData = rankings.boards[boardName]
    val boardItems = rawBoardData?.items ?: emptyList()
    // Dramas keep the board's item order.
    val drama = ArrayList<Drama>(boardItems.size)
    boardItems.forEach { item ->
        drama += item.drama
    }
    // Wrapped as a successful envelope with default PageMeta so boards feed launchLoad like other
    // loads.
    val payload = ApiEnvelope<List<Drama>>(
        success = true,
        data = drama,
        meta = PageMeta()
    )
    // Only the launchLoad call is switched to Main; the list is built on the caller's dispatcher.
    withContext(Dispatchers.Main) {
        launchLoad(
            requestId,
            page,
            generation,
            loading,
            this@loadBoard,
            requestSequence,
            adapter,
            boardType,
            refreshing,
            boardTitle,
            switchToTab,
            recyclerView,
            boardName,
            paging,
            endReached,
            sortState,
            currentPage,
            lastPage,
            statusView,
            queryState,
            heading,
            payload,
            boardItems,
            true
        )
    }
}
