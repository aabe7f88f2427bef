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
        boardType: String,
        loading: Ref.BooleanRef,
        boardTitle: String,
        refresh: Boolean,
        recyclerView: RecyclerView,
        boardName: String,
        rankedAdapter: RankingAdapter,
        failed: Ref.BooleanRef,
        category: Ref.ObjectRef<*>,
        lastPage: Ref.IntRef,
        version: Ref.IntRef,
        statusView: TextView,
        ranking: Ref.ObjectRef<*>,
        heading: String,
        envelope: ApiEnvelope<List<Drama>>) {
    launchLoad(
        requestId,
        page,
        currentPage,
        firstLogged,
        this,
        startedAt,
        adapter,
        boardType,
        loading,
        boardTitle,
        refresh,
        recyclerView,
        boardName,
        rankedAdapter,
        failed,
        category,
        lastPage,
        version,
        statusView,
        ranking,
        heading,
        envelope,
        stale = false
    )
}
