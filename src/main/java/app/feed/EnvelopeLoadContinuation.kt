/*
 * Gives launchLoad an envelope that has already been built, together with the caller's request
 * fields and shared holders, with the activity supplied as the receiver. Unlike loadBoard, it
 * neither builds an envelope nor switches dispatcher.
 */
package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity

/**
 * Forwards a ready envelope to launchLoad with stale = false and, unlike loadBoard, no board
 * items.
 */
suspend fun MainActivity.loadEnvelope(requestId: Int,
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
        boardName: String,
        rankedAdapter: RankingAdapter,
        failed: Ref.BooleanRef,
        category: Ref.ObjectRef<*>,
        lastPage: Ref.IntRef,
        version: Ref.IntRef,
        caption: TextView,
        ranking: Ref.ObjectRef<*>,
        shelfKey: String,
        envelope: ApiEnvelope<List<Drama>>) {
    // This runs on whatever dispatcher the caller is on. Because the board-items argument is left
    // out and stale is passed by name, that parameter must have a default in launchLoad.
    launchLoad(
        requestId,
        page,
        currentPage,
        firstLogged,
        this,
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
        envelope,
        stale = false
    )
}
