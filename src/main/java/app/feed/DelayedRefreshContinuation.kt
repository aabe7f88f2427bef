/*
 * Waits 350 ms and then runs a search with a set of shared Ref holders passed in by the caller.
 * These are the loading and failure flags, page counters, query filters and displayed key.
 * DelayedRefreshContinuation stores those holders and the activity, so it can be launched as a
 * suspend (CoroutineScope) -> Unit block; its invoke simply forwards to delayedRefresh. Because
 * the holders are shared references, runSearch reads whatever values they hold when the delay
 * ends, not the values they held at launch.
 */
package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import tv.dalneno.mobile.MainActivity

suspend fun MainActivity.delayedRefresh(loading: Ref.BooleanRef, version: Ref.IntRef, query: Ref.ObjectRef<String>, category: Ref.ObjectRef<Int?>, ranking: Ref.ObjectRef<String?>, searchId: Ref.ObjectRef<String?>, displayedKey: Ref.ObjectRef<String?>, adapter: DramaAdapter,
        shelves: RecentItemsMap,
        recycler: RecyclerView,
        rankedAdapter: RankingAdapter,
        currentPage: Ref.IntRef,
        lastPage: Ref.IntRef,
        displayedAt: Ref.LongRef,
        failed: Ref.BooleanRef,
        caption: TextView) {
    // delay is cancellable, so cancelling the coroutine within these 350 ms skips runSearch
    // entirely; after the delay the search runs with the holders' current contents.
    delay(350)
    // Passes true as the final argument, where LoadMoreScrollListener passes false for its
    // next-page fetch.
    MainActivity.runSearch(
        loading,
        this,
        version,
        query,
        category,
        ranking,
        searchId,
        displayedKey,
        adapter,
        shelves,
        recycler,
        rankedAdapter,
        currentPage,
        lastPage,
        displayedAt,
        failed,
        caption,
        true
    )
}

/**
 * The coroutine SearchTextWatcher launches after each edit: delayedRefresh with the watcher's
 * holders, taken in runSearch's order.
 */
class DelayedRefreshContinuation(
    private val loading: Ref.BooleanRef,
    private val activity: MainActivity,
    private val version: Ref.IntRef,
    private val query: Ref.ObjectRef<String>,
    private val category: Ref.ObjectRef<Int?>,
    private val ranking: Ref.ObjectRef<String?>,
    private val searchId: Ref.ObjectRef<String?>,
    private val displayedKey: Ref.ObjectRef<String?>,
    private val adapter: DramaAdapter,
    private val shelves: RecentItemsMap,
    private val recycler: RecyclerView,
    private val rankedAdapter: RankingAdapter,
    private val currentPage: Ref.IntRef,
    private val lastPage: Ref.IntRef,
    private val displayedAt: Ref.LongRef,
    private val failed: Ref.BooleanRef,
    private val caption: TextView,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope parameter is unused; every value comes from the constructor fields.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        activity.delayedRefresh(loading, version, query, category, ranking, searchId, displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, caption)
    }
}
