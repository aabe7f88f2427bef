package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import catalog.DramaAdapter;
import tv.dalneno.mobile.MainActivity;

/**
 * Reruns the search after a failure. It reads the holders at click time, so it uses the current
 * query, category and ranking rather than values captured when it was created.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final e2.l_2 failed;
    public final e2.n_2 currentPage;
    public final e2.l_2 loading;
    public final MainActivity activity;
    public final e2.n_2 version;
    public final e2.p_2 query;
    public final e2.p_2 category;
    public final e2.p_2 ranking;
    public final e2.p_2 searchId;
    public final e2.p_2 displayedKey;
    public final DramaAdapter adapter;
    public final RecentItemsMap shelves;
    public final RecyclerView recycler;
    public final RankingAdapter rankedAdapter;
    public final e2.n_2 lastPage;
    public final e2.o_2 displayedAt;
    public final TextView captionView;

    public RetryClickListener(TextView captionView, DramaAdapter adapter, RecyclerView recycler, e2.l_2 failed, e2.l_2 loading, e2.n_2 currentPage, e2.n_2 version, e2.n_2 lastPage, e2.o_2 displayedAt, e2.p_2 query, e2.p_2 category, e2.p_2 ranking, e2.p_2 searchId, e2.p_2 displayedKey, RecentItemsMap shelves, MainActivity activity, RankingAdapter rankedAdapter) {
        this.failed = failed;
        this.currentPage = currentPage;
        this.loading = loading;
        this.activity = activity;
        this.version = version;
        this.query = query;
        this.category = category;
        this.ranking = ranking;
        this.searchId = searchId;
        this.displayedKey = displayedKey;
        this.adapter = adapter;
        this.shelves = shelves;
        this.recycler = recycler;
        this.rankedAdapter = rankedAdapter;
        this.lastPage = lastPage;
        this.displayedAt = displayedAt;
        this.captionView = captionView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // touches MainActivity so its static state is initialised
        int i = MainActivity.staticState;
        e2.l_2 failed = this.failed;
        T1.w_2.m(failed, "$failed");
        e2.n_2 currentPage = this.currentPage;
        T1.w_2.m(currentPage, "$currentPage");
        e2.l_2 loading = this.loading;
        T1.w_2.m(loading, "$loading");
        MainActivity activity = this.activity;
        T1.w_2.m(activity, "this$0");
        e2.n_2 version = this.version;
        T1.w_2.m(version, "$version");
        e2.p_2 query = this.query;
        T1.w_2.m(query, "$query");
        e2.p_2 category = this.category;
        T1.w_2.m(category, "$category");
        e2.p_2 ranking = this.ranking;
        T1.w_2.m(ranking, "$ranking");
        e2.p_2 searchId = this.searchId;
        T1.w_2.m(searchId, "$searchId");
        e2.p_2 displayedKey = this.displayedKey;
        T1.w_2.m(displayedKey, "$displayedKey");
        DramaAdapter adapter = this.adapter;
        T1.w_2.m(adapter, "$adapter");
        RecentItemsMap shelves = this.shelves;
        T1.w_2.m(shelves, "$shelves");
        RecyclerView recycler = this.recycler;
        T1.w_2.m(recycler, "$recycler");
        RankingAdapter rankedAdapter = this.rankedAdapter;
        T1.w_2.m(rankedAdapter, "$rankedAdapter");
        e2.n_2 lastPage = this.lastPage;
        T1.w_2.m(lastPage, "$lastPage");
        e2.o_2 displayedAt = this.displayedAt;
        T1.w_2.m(displayedAt, "$displayedAt");
        TextView captionView = this.captionView;
        T1.w_2.m(captionView, "$caption");
        // Does nothing unless the last run left failed set. A tap while nothing has failed starts
        // no request.
        if (failed.m) {
            // The last flag is true only when currentPage is 0, e.g. when the very first load
            // failed. Once a page has loaded, it passes false.
            MainActivity.runSearch(loading, activity, version, query, category, ranking, searchId, displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, captionView, currentPage.m == 0);
        }
    }
}
