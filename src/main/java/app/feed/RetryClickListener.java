/*
 * Retries a search on click, but only while the shared failed flag is set. All its state comes
 * through Ref holders shared with the other search listeners. The check therefore sees what failed
 * and currentPage hold at the moment of the click, not when the listener was built. When the flag
 * is clear, the click does nothing.
 */
package app.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import tv.dalneno.mobile.MainActivity;

public final class RetryClickListener implements View.OnClickListener {
    /**
     * The flag that gates the retry; this listener only reads it and never writes it.
     */
    public final Ref.BooleanRef failed;
    /**
     * Read at click time to choose runSearch's last argument.
     */
    public final Ref.IntRef currentPage;
    public final Ref.BooleanRef loading;
    public final MainActivity activity;
    public final Ref.IntRef version;
    public final Ref.ObjectRef query;
    public final Ref.ObjectRef category;
    public final Ref.ObjectRef ranking;
    public final Ref.ObjectRef searchId;
    public final Ref.ObjectRef displayedKey;
    public final DramaAdapter adapter;
    public final RecentItemsMap shelves;
    public final RecyclerView recycler;
    public final RankingAdapter rankedAdapter;
    public final Ref.IntRef lastPage;
    public final Ref.LongRef displayedAt;
    public final TextView caption;

    public RetryClickListener(TextView caption, DramaAdapter adapter, RecyclerView recycler, Ref.BooleanRef failed, Ref.BooleanRef loading, Ref.IntRef currentPage, Ref.IntRef version, Ref.IntRef lastPage, Ref.LongRef displayedAt, Ref.ObjectRef query, Ref.ObjectRef category, Ref.ObjectRef ranking, Ref.ObjectRef searchId, Ref.ObjectRef displayedKey, RecentItemsMap shelves, MainActivity activity, RankingAdapter rankedAdapter) {
        this.failed = failed;
        this.currentPage = currentPage;
        this.loading = loading;
        // The activity's searchJob is left untouched here; only runSearch receives the activity.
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
        this.caption = caption;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every holder is checked for null first, even when failed is false, so a null holder
        // throws even on a click that would otherwise do nothing.
        Ref.BooleanRef failed = this.failed;
        Intrinsics.checkNotNullParameter(failed, "$failed");
        Ref.IntRef currentPage = this.currentPage;
        Intrinsics.checkNotNullParameter(currentPage, "$currentPage");
        Ref.BooleanRef loading = this.loading;
        Intrinsics.checkNotNullParameter(loading, "$loading");
        MainActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Ref.IntRef version = this.version;
        Intrinsics.checkNotNullParameter(version, "$version");
        Ref.ObjectRef query = this.query;
        Intrinsics.checkNotNullParameter(query, "$query");
        Ref.ObjectRef category = this.category;
        Intrinsics.checkNotNullParameter(category, "$category");
        Ref.ObjectRef ranking = this.ranking;
        Intrinsics.checkNotNullParameter(ranking, "$ranking");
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
        Ref.IntRef lastPage = this.lastPage;
        Intrinsics.checkNotNullParameter(lastPage, "$lastPage");
        Ref.LongRef displayedAt = this.displayedAt;
        Intrinsics.checkNotNullParameter(displayedAt, "$displayedAt");
        TextView caption = this.caption;
        Intrinsics.checkNotNullParameter(caption, "$caption");
        // With failed false, the click is ignored and no holder, view or job is touched.
        if (failed.element) {
            // The last argument is currentPage.element == 0. With currentPage at 0 it is true, the
            // value the reset and sort listeners always pass; with currentPage at 3 it is false.
            // Unlike those listeners, this one rewrites no holder and cancels no job before the
            // call, so the search reruns with the same query, category and ranking.
            MainActivity.runSearch(loading, activity, version, query, category, ranking, searchId, displayedKey, adapter, shelves, recycler, rankedAdapter, currentPage, lastPage, displayedAt, failed, caption, currentPage.element == 0);
        }
    }
}
