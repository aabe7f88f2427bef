package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.dalneno.mobile.MainActivity

class LoadMoreScrollListener(
    private val statusView: TextView,
    private val adapter: X0.o_2,
    private val recyclerView: RecyclerView,
    private val loading: e2.l_2,
    private val endReached: e2.l_2,
    private val currentPage: e2.n_2,
    private val lastPage: e2.n_2,
    private val generation: e2.n_2,
    private val listState: e2.o_2,
    private val yearState: e2.p_2,
    private val sortState: e2.p_2,
    private val statusState: e2.p_2,
    private val ratingState: e2.p_2,
    private val languageState: e2.p_2,
    private val pageLoader: PageLoader,
    private val activity: MainActivity,
    private val paging: PagingState
    ) : a1.N_2() {
    override fun a(rv: RecyclerView, value: Int) {
        // Only a positive value can start a load, and only while none of the loading, end or
        // page-bound checks stop it.
        if (value > 0 && !loading.m && !endReached.m && currentPage.m < lastPage.m) {
            val lm = rv.layoutManager as GridLayoutManager
            // Falls back to -1 when no position is found.
            val lastVisible = lm.E0(lm.u() - 1, -1, false)?.let(a1.J_2::C) ?: -1
            // Fetch the next page when the last nine items come into view
            if (lastVisible >= adapter.a() - 9) MainActivity.runSearch(
                loading, activity, generation, yearState, sortState, statusState, ratingState, languageState,
                adapter, pageLoader, recyclerView, paging, currentPage, lastPage, listState, endReached,
                statusView, false
            )
        }
    }
}
