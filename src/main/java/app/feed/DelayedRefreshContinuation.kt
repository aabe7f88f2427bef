package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import tv.dalneno.mobile.MainActivity

suspend fun MainActivity.delayedRefresh(loading: e2.l_2, generation: e2.n_2, yearState: e2.p_2, sortState: e2.p_2, statusState: e2.p_2, ratingState: e2.p_2, languageState: e2.p_2, adapter: X0.o_2,
        pageLoader: PageLoader,
        recyclerView: RecyclerView,
        paging: PagingState,
        currentPage: e2.n_2,
        lastPage: e2.n_2,
        listState: e2.o_2,
        endReached: e2.l_2,
        statusView: TextView) {
    // Waits 350 ms first; cancelling the coroutine during the delay drops the search.
    delay(350)
    // Passes true as the last argument, where the scroll listener passes false.
    MainActivity.runSearch(
        loading,
        this,
        generation,
        yearState,
        sortState,
        statusState,
        ratingState,
        languageState,
        adapter,
        pageLoader,
        recyclerView,
        paging,
        currentPage,
        lastPage,
        listState,
        endReached,
        statusView,
        true
    )
}
