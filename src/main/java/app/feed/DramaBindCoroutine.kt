package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Ref
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.mobile.MainActivity

/**
 * Hands a loaded envelope, together with the captured load state, to launchLoad.
 */
internal class DramaBindCoroutine(
    private val requestId: Int, private val page: Int,
    private val currentPage: Ref.IntRef, private val firstLogged: Ref.BooleanRef,
    private val activity: MainActivity, private val startedAt: Long,
    private val adapter: DramaAdapter, private val searchText: String,
    private val loading: Ref.BooleanRef, private val filterKey: String,
    private val refresh: Boolean, private val recycler: RecyclerView,
    private val boardName: String, private val rankedAdapter: RankingAdapter,
    private val failed: Ref.BooleanRef, private val category: Ref.ObjectRef<*>,
    private val lastPage: Ref.IntRef, private val version: Ref.IntRef, private val caption: TextView,
    private val ranking: Ref.ObjectRef<*>, private val shelfKey: String,
) {
    /**
     * Every captured field passes through unchanged alongside the envelope, and stale is
     * always true on this path.
     */
    suspend fun invoke(envelope: ApiEnvelope<*>) {
        // Arguments are positional and several share a type (three Ref.BooleanRef, three
        // Ref.IntRef, two Ref.ObjectRef, several Strings), so reordering them still compiles but
        // binds the wrong handlers.
        launchLoad(requestId, page, currentPage, firstLogged, activity, startedAt, adapter, searchText, loading, filterKey, refresh, recycler, boardName, rankedAdapter, failed, category, lastPage, version, caption, ranking, shelfKey, envelope, stale = true)
    }

}
