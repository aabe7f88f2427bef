package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import tv.dalneno.mobile.MainActivity

class LoadMoreScrollListener(
    private val statusView: TextView,
    private val adapter: DramaAdapter,
    private val recyclerView: RecyclerView,
    private val loading: Ref.BooleanRef,
    private val endReached: Ref.BooleanRef,
    private val currentPage: Ref.IntRef,
    private val lastPage: Ref.IntRef,
    private val generation: Ref.IntRef,
    private val listState: Ref.LongRef,
    private val yearState: Ref.ObjectRef<String>,
    private val sortState: Ref.ObjectRef<Int?>,
    private val statusState: Ref.ObjectRef<String?>,
    private val ratingState: Ref.ObjectRef<String?>,
    private val languageState: Ref.ObjectRef<String?>,
    private val pageLoader: RecentItemsMap,
    private val activity: MainActivity,
    private val paging: RankingAdapter
    ) : RecyclerView.OnScrollListener() {
    override fun onScrolled(rv: RecyclerView, dx: Int, value: Int) {
        // Only a positive value can start a load, and only while none of the loading, end or
        // page-bound checks stop it.
        if (value > 0 && !loading.element && !endReached.element && currentPage.element < lastPage.element) {
            val lm = rv.layoutManager as GridLayoutManager
            // Falls back to -1 when no position is found.
            val lastVisible = lm.findLastVisibleItemPosition()
            // Fetch the next page when the last nine items come into view
            if (lastVisible >= adapter.itemCount - 9) MainActivity.runSearch(
                loading, activity, generation, yearState, sortState, statusState, ratingState, languageState,
                adapter, pageLoader, recyclerView, paging, currentPage, lastPage, listState, endReached,
                statusView, false
            )
        }
    }
}
