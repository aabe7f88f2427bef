package app.feed;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import catalog.DramaAdapter;
import tv.dalneno.mobile.MainActivity;

/**
 * Handles a pick from the sort popup. It empties the text, query and category, sets ranking from
 * the chosen item id, then reruns the search.
 */
public final class SortMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final EditText searchInput;
    public final MainActivity activity;
    public final e2.p_2 query;
    public final e2.p_2 category;
    public final e2.p_2 ranking;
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

    public SortMenuClickListener(EditText searchInput, ImageView sortView, TextView captionView, DramaAdapter adapter, RecyclerView recycler, List filterViews, e2.l_2 loading, e2.l_2 failed, e2.n_2 version, e2.n_2 currentPage, e2.n_2 lastPage, e2.o_2 displayedAt, e2.p_2 query, e2.p_2 category, e2.p_2 ranking, e2.p_2 searchId, e2.p_2 displayedKey, RecentItemsMap shelves, MainActivity activity, RankingAdapter rankedAdapter) {
        this.searchInput = searchInput;
        this.activity = activity;
        this.query = query;
        this.category = category;
        this.ranking = ranking;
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

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // touches MainActivity so its static state is initialised
        int i = MainActivity.staticState;
        EditText searchInput = this.searchInput;
        T1.w_2.m(searchInput, "$search");
        MainActivity activity = this.activity;
        T1.w_2.m(activity, "this$0");
        e2.p_2 query = this.query;
        T1.w_2.m(query, "$query");
        e2.p_2 category = this.category;
        T1.w_2.m(category, "$category");
        e2.p_2 ranking = this.ranking;
        T1.w_2.m(ranking, "$ranking");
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
        // Same reset order as ResetSearchClickListener: the text is emptied and any running
        // searchJob is acted on before the holders change.
        searchInput.setText("");
        m2.V_2 job = activity.searchJob;
        if (job != null) {
            T1.w_2.e(job);
        }
        query.m = "";
        // Category is cleared before ranking is set, so a sort choice never runs together with a
        // category filter.
        category.m = null;
        int itemId = menuItem.getItemId();
        // Item id 1 gives "trending", 2 gives "completed", and any other id gives null, meaning no
        // ranking.
        ranking.m = itemId != 1 ? itemId != 2 ? null : "completed" : "trending";
        // Mode 0 is passed because the category was just cleared, rather than the mode stored by a
        // category chip.
        MainActivity.updateChipStyles(filterViews, activity, 0);
        // Runs after ranking is assigned so that the button shows the new choice.
        MainActivity.updateSortButton(sortView, ranking, activity);
        // All holders are set before this call since it reads them. true requests a run from the
        // first page.
        MainActivity.runSearch(loading, activity, version, query, category, ranking, searchId, displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, captionView, true);
        // Returning true reports the menu click as handled.
        return true;
    }
}
