package app.feed;

import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import catalog.DramaAdapter;
import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.mobile.MainActivity;

/**
 * Task that applies one search response and, on the first response for the current page, queues a
 * catalog_performance event.
 */
public final class PerformanceLogTask extends Y1.i_2 implements d2.p_2 {
    public final ApiEnvelope envelope;
    public final List items;
    public final int rowIndex;
    public final boolean stale;
    public final int requestPage;
    public final e2.n_2 currentPage;
    public final e2.l_2 loaded;
    public final MainActivity activity;
    public final long startedAt;
    public final DramaAdapter adapter;
    public final String searchText;
    public final e2.l_2 busy;
    public final String sortKey;
    public final boolean refresh;
    public final RecyclerView recycler;
    public final String queryText;
    public final RankingAdapter rankedAdapter;
    public final e2.l_2 failed;
    public final e2.p_2 category;
    public final e2.n_2 lastPage;
    public final e2.n_2 version;
    public final TextView captionView;
    public final e2.p_2 ranking;
    public final String rankingKey;

    public PerformanceLogTask(int rowIndex, int requestPage, long startedAt, TextView captionView, DramaAdapter adapter, RecyclerView recycler, String searchText, String sortKey, String queryText, String rankingKey, List items, W1.e_2 continuation, e2.l_2 loaded, e2.l_2 busy, e2.l_2 failed, e2.n_2 currentPage, e2.n_2 lastPage, e2.n_2 version, e2.p_2 category, e2.p_2 ranking, ApiEnvelope envelope, MainActivity activity, RankingAdapter rankedAdapter, boolean stale, boolean refresh) {
        super(continuation);
        this.envelope = envelope;
        this.items = items;
        this.rowIndex = rowIndex;
        this.stale = stale;
        this.requestPage = requestPage;
        this.currentPage = currentPage;
        this.loaded = loaded;
        this.activity = activity;
        this.startedAt = startedAt;
        this.adapter = adapter;
        this.searchText = searchText;
        this.busy = busy;
        this.sortKey = sortKey;
        this.refresh = refresh;
        this.recycler = recycler;
        this.queryText = queryText;
        this.rankedAdapter = rankedAdapter;
        this.failed = failed;
        this.category = category;
        this.lastPage = lastPage;
        this.version = version;
        this.captionView = captionView;
        this.ranking = ranking;
        this.rankingKey = rankingKey;
    }

    @Override
    public final W1.e_2 e(Object value, W1.e_2 continuation) {
        int rowIndex = this.rowIndex;
        int requestPage = this.requestPage;
        long startedAt = this.startedAt;
        TextView captionView = this.captionView;
        DramaAdapter adapter = this.adapter;
        RecyclerView recyclerView = this.recycler;
        String searchText = this.searchText;
        String sortKey = this.sortKey;
        String queryText = this.queryText;
        e2.p_2 ranking = this.ranking;
        String rankingKey = this.rankingKey;
        // Returns a new instance carrying every captured value and the passed continuation, so
        // each run starts from the same inputs.
        return new PerformanceLogTask(rowIndex, requestPage, startedAt, captionView, adapter, recyclerView, searchText, sortKey, queryText, rankingKey, this.items, continuation, this.loaded, this.busy, this.failed, this.currentPage, this.lastPage, this.version, this.category, ranking, this.envelope, this.activity, this.rankedAdapter, this.stale, this.refresh);
    }

    @Override
    public final Object h(Object scope, Object completion) {
        PerformanceLogTask performanceLogTask = (PerformanceLogTask) e((m2.v_2) scope, (W1.e_2) completion);
        S1.g_2 unit = S1.g_2.a;
        performanceLogTask.o(unit);
        return unit;
    }

    @Override
    public final Object o(Object result) {
        Y0.d_2.y(result);
        int i = this.requestPage;
        // Results are applied first, so the count logged below includes them.
        MainActivity.applySearchResults(i, this.currentPage, this.searchText, this.busy, this.sortKey, this.refresh, this.adapter, this.recycler, this.queryText, this.rankedAdapter, this.failed, this.category, this.lastPage, this.version, this.captionView, this.ranking, this.rankingKey, this.envelope, this.items, this.rowIndex, this.stale);
        // Logs only when this response's page is still the current page and nothing was logged
        // yet. loaded stays true afterwards, so later responses add no event.
        if (i == this.currentPage.m && !this.loaded.m) {
            this.loaded.m = true;
            MobileLibraryStore mobileLibraryStore = this.activity.store;
            // store must be set before a response arrives. When it is null, throw null raises
            // NullPointerException and no event is queued.
            if (mobileLibraryStore == null) {
                T1.w_2.h0("store");
                throw null;
            }
            // latencyMs uses the same monotonic clock as startedAt, e.g. 10000 ms then 10350 ms
            // gives 350. count is the adapter's item total after this response is applied.
            mobileLibraryStore.enqueueEvent("catalog_performance", T1.j_2.v0(new S1.b_2("latencyMs", new Long(SystemClock.elapsedRealtime() - this.startedAt)), new S1.b_2("stale", Boolean.valueOf(this.stale)), new S1.b_2("count", new Integer(((List) this.adapter.items).size()))));
        }
        return S1.g_2.a;
    }
}
