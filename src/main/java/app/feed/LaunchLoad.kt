package app.feed

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.data.RankingItem
import tv.dalneno.mobile.MainActivity

/**
 * Applies one search, catalog or board response on the main thread in the activity's
 * lifecycleScope. The work is PerformanceLogTask: applySearchResults, then one catalog_performance
 * event for the first response of the current page. Every holder is passed through unchanged.
 */
fun launchLoad(
    requestId: Int,
    page: Int,
    currentPage: Ref.IntRef,
    firstLogged: Ref.BooleanRef,
    activity: MainActivity,
    startedAt: Long,
    adapter: DramaAdapter,
    searchText: String,
    loading: Ref.BooleanRef,
    filterKey: String,
    refresh: Boolean,
    recycler: RecyclerView,
    boardName: String,
    rankedAdapter: RankingAdapter,
    failed: Ref.BooleanRef,
    category: Ref.ObjectRef<*>,
    lastPage: Ref.IntRef,
    version: Ref.IntRef,
    caption: TextView,
    ranking: Ref.ObjectRef<*>,
    shelfKey: String,
    envelope: ApiEnvelope<*>,
    items: List<RankingItem> = emptyList(),
    stale: Boolean = false,
) {
    val task = PerformanceLogTask(
        requestId, page, startedAt, caption, adapter, recycler, searchText, filterKey, boardName,
        shelfKey, items, null, firstLogged, loading, failed, currentPage, lastPage, version,
        category, ranking, envelope, activity, rankedAdapter, stale, refresh,
    )
    // PerformanceLogTask is a SuspendLambda of arity 2, i.e. a suspend CoroutineScope.() -> Unit.
    @Suppress("UNCHECKED_CAST")
    activity.lifecycleScope.launch(Dispatchers.Main, block = task as suspend CoroutineScope.() -> Unit)
}
