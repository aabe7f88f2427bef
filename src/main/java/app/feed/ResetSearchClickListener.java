package app.feed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import catalog.DramaAdapter;
import tv.dalneno.mobile.MainActivity;

/**
 * Clears the search box and every filter, then reruns the search scoped to this listener's fixed
 * categoryId. The holders are passed in by reference, so the values written here are the ones the
 * next search reads.
 */
public final class ResetSearchClickListener implements View.OnClickListener {
    public final EditText searchInput;
    public final MainActivity activity;
    public final e2.p_2 category;
    public final Integer categoryId;
    public final e2.p_2 ranking;
    public final e2.p_2 query;
    public final int sortMode;
    public final List filterViews;
    public final ImageView sortView;
    public final e2.l_2 loading;
    public final e2.n_2 version;
    public final e2.p_2 searchId;
    public final e2.p_2 displayedKey;
    public final DramaAdapter adapter;
    public final RecentItemsMap shelves;
    public final RecyclerView recycler;
    public final RankingAdapter rankedAdapter;
    public final e2.n_2 currentPage;
    public final e2.n_2 lastPage;
    public final e2.o_2 displayedAt;
    public final e2.l_2 failed;
    public final TextView captionView;

    public ResetSearchClickListener(EditText searchInput, MainActivity activity, e2.p_2 category, Integer categoryId, e2.p_2 ranking, e2.p_2 query, int sortMode, List filterViews, ImageView sortView, e2.l_2 loading, e2.n_2 version, e2.p_2 searchId, e2.p_2 displayedKey, DramaAdapter adapter, RecentItemsMap shelves, RecyclerView recycler, RankingAdapter rankedAdapter, e2.n_2 currentPage, e2.n_2 lastPage, e2.o_2 displayedAt, e2.l_2 failed, TextView captionView) {
        this.searchInput = searchInput;
        this.activity = activity;
        this.category = category;
        this.categoryId = categoryId;
        this.ranking = ranking;
        this.query = query;
        this.sortMode = sortMode;
        this.filterViews = filterViews;
        this.sortView = sortView;
        this.loading = loading;
        this.version = version;
        this.searchId = searchId;
        this.displayedKey = displayedKey;
        this.adapter = adapter;
        this.shelves = shelves;
        this.recycler = recycler;
        this.rankedAdapter = rankedAdapter;
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        this.displayedAt = displayedAt;
        this.failed = failed;
        this.captionView = captionView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // touches MainActivity so its static state is initialised
        int i = MainActivity.staticState;
        EditText searchInput = this.searchInput;
        T1.w_2.m(searchInput, "$search");
        MainActivity activity = this.activity;
        T1.w_2.m(activity, "this$0");
        e2.p_2 category = this.category;
        T1.w_2.m(category, "$category");
        e2.p_2 ranking = this.ranking;
        T1.w_2.m(ranking, "$ranking");
        e2.p_2 query = this.query;
        T1.w_2.m(query, "$query");
        List filterViews = this.filterViews;
        T1.w_2.m(filterViews, "$filterViews");
        ImageView sortView = this.sortView;
        T1.w_2.m(sortView, "$sort");
        e2.l_2 loading = this.loading;
        T1.w_2.m(loading, "$loading");
        e2.n_2 version = this.version;
        T1.w_2.m(version, "$version");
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
        e2.n_2 currentPage = this.currentPage;
        T1.w_2.m(currentPage, "$currentPage");
        e2.n_2 lastPage = this.lastPage;
        T1.w_2.m(lastPage, "$lastPage");
        e2.o_2 displayedAt = this.displayedAt;
        T1.w_2.m(displayedAt, "$displayedAt");
        e2.l_2 failed = this.failed;
        T1.w_2.m(failed, "$failed");
        TextView captionView = this.captionView;
        T1.w_2.m(captionView, "$caption");
        // Both the box and query.m are emptied. Clearing only one would leave the visible text and
        // the searched text out of step.
        searchInput.setText("");
        // searchJob is null until a search has started, so the earlier job is acted on only when
        // present, and always before any holder changes.
        m2.V_2 job = activity.searchJob;
        if (job != null) {
            T1.w_2.e(job);
        }
        // categoryId may be null. ranking is reset to null so that the run uses only the category.
        category.m = this.categoryId;
        ranking.m = null;
        query.m = "";
        // sortMode is fixed at construction and picks which chip is styled as active.
        MainActivity.updateChipStyles(filterViews, activity, this.sortMode);
        // Runs after ranking is reset so that the button reflects the null ranking.
        MainActivity.updateSortButton(sortView, ranking, activity);
        // Every holder must be set before this call, because runSearch reads them. The trailing
        // true is the flag RetryClickListener passes only when currentPage is 0, i.e. a run from
        // the first page.
        MainActivity.runSearch(loading, activity, version, query, category, ranking, searchId, displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, captionView, true);
    }
}
