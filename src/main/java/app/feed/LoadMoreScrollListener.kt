/*
 * Triggers paging in a grid list: while the user scrolls down near the end of the adapter, it
 * calls runSearch with false as the final argument. The listener holds the same Ref holders as the
 * search code. It therefore sees runSearch's updates to loading, failed and the page counters, and
 * those checks stop repeated calls while a page is loading, after a failure, or once the last page
 * has been reached.
 */
package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import tv.dalneno.mobile.MainActivity

class LoadMoreScrollListener(
    private val caption: TextView,
    private val adapter: DramaAdapter,
    private val recycler: RecyclerView,
    private val loading: Ref.BooleanRef,
    private val failed: Ref.BooleanRef,
    private val currentPage: Ref.IntRef,
    private val lastPage: Ref.IntRef,
    private val version: Ref.IntRef,
    private val displayedAt: Ref.LongRef,
    private val query: Ref.ObjectRef<String>,
    private val category: Ref.ObjectRef<Int?>,
    private val ranking: Ref.ObjectRef<String?>,
    private val searchId: Ref.ObjectRef<String?>,
    private val displayedKey: Ref.ObjectRef<String?>,
    private val shelves: RecentItemsMap,
    private val activity: MainActivity,
    private val rankedAdapter: RankingAdapter
    ) : RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        // Only a positive dy can start a load, and only while none of the loading, failure or
        // page-bound checks stop it.
        if (dy > 0 && !loading.element && !failed.element && currentPage.element < lastPage.element) {
            // The cast throws ClassCastException if the recycler uses any layout manager other
            // than GridLayoutManager.
            val layoutManager = rv.layoutManager as GridLayoutManager
            // With 30 items the threshold is 21: positions 21 to 29 are the last nine, so the
            // fetch starts once position 21 is visible. With fewer than nine items the threshold
            // is negative, so any downward scroll triggers a fetch.
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            // Fetch the next page when the last nine items come into view
            if (lastVisible >= adapter.itemCount - 9) MainActivity.runSearch(
                loading, activity, version, query, category, ranking, searchId, displayedKey,
                adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed,
                caption, false
            )
        }
    }
}
