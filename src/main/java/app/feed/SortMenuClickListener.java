/*
 * Handles a choice in the sort popup menu by switching the search to a ranking with no category
 * and no text, then running a fresh search. onMenuItemClick clears the box, cancels the activity's
 * running search job, resets query and category, and maps the menu item id to a ranking name. It
 * then restyles the chips with mode 0, updates the sort button, and calls MainActivity.runSearch
 * with every shared holder. The holders are shared Ref objects, so other listeners afterwards read
 * the new ranking and the empty category.
 */
package app.feed;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;

import tv.dalneno.mobile.MainActivity;

public final class SortMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final EditText searchInput;
    public final MainActivity activity;
    /**
     * query, category and ranking are the shared search settings; this listener overwrites all
     * three on every menu choice.
     */
    public final Ref.ObjectRef query;
    public final Ref.ObjectRef category;
    public final Ref.ObjectRef ranking;
    public final List filterViews;
    public final ImageView sortView;
    public final Ref.BooleanRef loading;
    public final Ref.IntRef version;
    public final Ref.ObjectRef searchId;
    public final Ref.ObjectRef displayedKey;
    public final DramaAdapter adapter;
    public final RecentItemsMap shelves;
    public final RecyclerView recycler;
    public final RankingAdapter rankedAdapter;
    public final Ref.IntRef currentPage;
    public final Ref.IntRef lastPage;
    public final Ref.LongRef displayedAt;
    public final Ref.BooleanRef failed;
    public final TextView caption;

    public SortMenuClickListener(EditText searchInput, ImageView sortView, TextView caption, DramaAdapter adapter, RecyclerView recycler, List filterViews, Ref.BooleanRef loading, Ref.BooleanRef failed, Ref.IntRef version, Ref.IntRef currentPage, Ref.IntRef lastPage, Ref.LongRef displayedAt, Ref.ObjectRef query, Ref.ObjectRef category, Ref.ObjectRef ranking, Ref.ObjectRef searchId, Ref.ObjectRef displayedKey, RecentItemsMap shelves, MainActivity activity, RankingAdapter rankedAdapter) {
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
        this.caption = caption;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Each captured value is checked for null first, so a null one throws before the menu
        // choice has any effect.
        EditText searchInput = this.searchInput;
        Intrinsics.checkNotNullParameter(searchInput, "$search");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Ref.ObjectRef query = this.query;
        Intrinsics.checkNotNullParameter(query, "$query");
        Ref.ObjectRef category = this.category;
        Intrinsics.checkNotNullParameter(category, "$category");
        Ref.ObjectRef ranking = this.ranking;
        Intrinsics.checkNotNullParameter(ranking, "$ranking");
        List filterViews = this.filterViews;
        Intrinsics.checkNotNullParameter(filterViews, "$filterViews");
        ImageView sortView = this.sortView;
        Intrinsics.checkNotNullParameter(sortView, "$sort");
        Ref.BooleanRef loading = this.loading;
        Intrinsics.checkNotNullParameter(loading, "$loading");
        Ref.IntRef version = this.version;
        Intrinsics.checkNotNullParameter(version, "$version");
        Ref.ObjectRef searchId = this.searchId;
        Intrinsics.checkNotNullParameter(searchId, "$searchId");
        Ref.ObjectRef displayedKey = this.displayedKey;
        Intrinsics.checkNotNullParameter(displayedKey, "$displayedKey");
        DramaAdapter adapter = this.adapter;
        Intrinsics.checkNotNullParameter(adapter, "$adapter");
        RecentItemsMap shelves = this.shelves;
        Intrinsics.checkNotNullParameter(shelves, "$shelves");
        RecyclerView recycler = this.recycler;
        Intrinsics.checkNotNullParameter(recycler, "$recycler");
        RankingAdapter rankedAdapter = this.rankedAdapter;
        Intrinsics.checkNotNullParameter(rankedAdapter, "$rankedAdapter");
        Ref.IntRef currentPage = this.currentPage;
        Intrinsics.checkNotNullParameter(currentPage, "$currentPage");
        Ref.IntRef lastPage = this.lastPage;
        Intrinsics.checkNotNullParameter(lastPage, "$lastPage");
        Ref.LongRef displayedAt = this.displayedAt;
        Intrinsics.checkNotNullParameter(displayedAt, "$displayedAt");
        Ref.BooleanRef failed = this.failed;
        Intrinsics.checkNotNullParameter(failed, "$failed");
        TextView caption = this.caption;
        Intrinsics.checkNotNullParameter(caption, "$caption");
        searchInput.setText("");
        // The earlier job is cancelled before the settings change. When searchJob is null, this
        // step is skipped.
        Job job = activity.searchJob;
        if (job != null) {
            job.cancel(null);
        }
        query.element = "";
        // Category is cleared whatever ranking is chosen, the mirror of the reset listener, which
        // sets a category and clears ranking.
        category.element = null;
        int itemId = menuItem.getItemId();
        // Item id 1 maps to "trending" and 2 to "completed". Any other id, such as 0 or 5, maps to
        // null, which leaves both ranking and category null.
        ranking.element = itemId != 1 ? itemId != 2 ? null : "completed" : "trending";
        // Mode 0 is passed whatever item was chosen, while the reset listener passes its own
        // sortMode.
        MainActivity.updateChipStyles(filterViews, activity, 0);
        // Called after ranking is written, so the button reads the new value.
        MainActivity.updateSortButton(sortView, ranking, activity);
        MainActivity.runSearch(loading, activity, version, query, category, ranking, searchId, displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, caption, true);
        // Returning true reports the menu click to PopupMenu as handled.
        return true;
    }
}
