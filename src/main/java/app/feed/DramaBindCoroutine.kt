package app.feed

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import tv.dalneno.data.ApiEnvelope
import tv.dalneno.mobile.MainActivity

/**
 * Hands a loaded envelope, together with the captured load state, to the ranking load continuation.
 */
internal class DramaBindCoroutine(
    private val pageSize: Int, private val pageIndex: Int,
    private val loadPrimary: e2.n_2, private val loadStart: e2.l_2,
    private val activity: MainActivity, private val timestamp: Long,
    private val feedStore: X0.o_2, private val sourceId: String,
    private val loadSecondary: e2.l_2, private val cursor: String,
    private val isRefresh: Boolean, private val recyclerView: RecyclerView,
    private val tag: String, private val mode: RankingAdapter?,
    private val callback: e2.l_2, private val listener: e2.p_2,
    private val progressHandler: e2.n_2, private val errorHandler: e2.n_2, private val titleView: TextView,
    private val dataSink: e2.p_2, private val binding: String,
) {
    /**
     * Every captured field passes through unchanged alongside the envelope, and fromNetwork is
     * always true on this path.
     */
    suspend fun invoke(result: ApiEnvelope<*>) {
        // Arguments are positional and several share a type (three e2.l_2, three e2.n_2, two
        // e2.p_2, several Strings), so reordering them still compiles but binds the wrong
        // handlers.
        RankingLoadContinuation.launchLoad(pageSize, pageIndex, loadPrimary, loadStart, activity, timestamp, feedStore, sourceId, loadSecondary, cursor, isRefresh, recyclerView, tag, mode, callback, listener, progressHandler, errorHandler, titleView, dataSink, binding, result, fromNetwork = true)
    }

}
