/*
 * Handles a click that resets the search to a fixed category and a given chip style, then runs a
 * fresh search. onClick clears the text box and cancels the activity's running search job. It then
 * writes the captured category id into the shared category holder, clears ranking and query,
 * restyles the chips and the sort button, and calls MainActivity.runSearch with every shared
 * holder. The holders are the same Ref objects the other listeners use, so they all see the reset.
 */
package app.feed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.Job;

import tv.dalneno.mobile.MainActivity;

public final class ResetSearchClickListener implements View.OnClickListener {
    public final EditText searchInput;
    public final MainActivity activity;
    public final Ref.ObjectRef category;
    /**
     * The category to select on click. It may be null, and then no category is selected after the
     * reset.
     */
    public final Integer categoryId;
    public final Ref.ObjectRef ranking;
    public final Ref.ObjectRef query;
    /**
     * The chip style mode passed to updateChipStyles; the sort menu listener passes 0 instead.
     */
    public final int sortMode;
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

    public ResetSearchClickListener(EditText searchInput, MainActivity activity, Ref.ObjectRef category, Integer categoryId, Ref.ObjectRef ranking, Ref.ObjectRef query, int sortMode, List filterViews, ImageView sortView, Ref.BooleanRef loading, Ref.IntRef version, Ref.ObjectRef searchId, Ref.ObjectRef displayedKey, DramaAdapter adapter, RecentItemsMap shelves, RecyclerView recycler, RankingAdapter rankedAdapter, Ref.IntRef currentPage, Ref.IntRef lastPage, Ref.LongRef displayedAt, Ref.BooleanRef failed, TextView caption) {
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
        this.caption = caption;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Each captured value is checked for null before use, so a null one makes the click throw
        // before any state changes.
        EditText searchInput = this.searchInput;
        Intrinsics.checkNotNullParameter(searchInput, "$search");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Ref.ObjectRef category = this.category;
        Intrinsics.checkNotNullParameter(category, "$category");
        Ref.ObjectRef ranking = this.ranking;
        Intrinsics.checkNotNullParameter(ranking, "$ranking");
        Ref.ObjectRef query = this.query;
        Intrinsics.checkNotNullParameter(query, "$query");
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
        // Both the box and query.element are emptied. Clearing only one would leave the visible text and
        // the searched text out of step.
        searchInput.setText("");
        // Cancelling first stops the earlier search job before the holders are rewritten. When
        // searchJob is null, this step is skipped.
        Job job = activity.searchJob;
        if (job != null) {
            job.cancel(null);
        }
        // Ranking is cleared whenever a category is set here. The sort menu listener does the
        // reverse, so a category and a ranking are never both left set by either listener.
        category.element = this.categoryId;
        ranking.element = null;
        query.element = "";
        // Styling runs after the holders are written, so updateSortButton reads ranking after it
        // has been cleared to null.
        MainActivity.updateChipStyles(filterViews, activity, this.sortMode);
        MainActivity.updateSortButton(sortView, ranking, activity);
        // runSearch receives the holders just written, with true as its last argument; the sort
        // menu listener passes the same value.
        MainActivity.runSearch(loading, activity, version, query, category, ranking, searchId, displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, caption, true);
    }
}
