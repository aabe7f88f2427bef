package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity

/**
 * Forwards a ready envelope to launchLoad with replace = true and, unlike loadBoard, no board
 * items.
 */
suspend fun MainActivity.loadEnvelope(requestId: Int,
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
        boardName: String,
        paging: PagingState,
        endReached: e2.l_2,
        sortState: e2.p_2,
        currentPage: e2.n_2,
        lastPage: e2.n_2,
        statusView: TextView,
        queryState: e2.p_2,
        heading: String,
        envelope: ApiEnvelope<List<Drama>>) {
    launchLoad(
        requestId,
        page,
        generation,
        loading,
        this,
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
        envelope,
        replace = true
    )
}
