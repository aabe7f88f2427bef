/*
 * Wraps one Theater reload as a no-argument Kotlin function. The constructor captures the search
 * screen's shared Ref holders, both adapters, the grid, the caption, the shelf map and the
 * activity, and invoke passes all of them to MainActivity.runSearch with reset set to true. The
 * holders are the same objects the other Theater listeners receive, so a change made through any
 * of them is seen here on the next call. The action keeps no state of its own beyond these
 * references.
 */
package app.feed;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import tv.dalneno.mobile.MainActivity;

/**
 * Reloads the search results unless a load is already in progress.
 */
public final class ReloadSearchAction extends Lambda implements Function0 {

    /**
     * Counter that runSearch increments on every reset; a response carrying an older request
     * number no longer matches it and is dropped by applySearchResults.
     */
    public final Ref.IntRef version;

    public final Ref.IntRef currentPage;

    public final Ref.IntRef lastPage;

    public final Ref.ObjectRef query;

    public final Ref.ObjectRef category;

    public final Ref.ObjectRef ranking;

    public final Ref.ObjectRef searchId;

    /**
     * Key of the filter whose rows are on screen; on a reset, runSearch files those rows under
     * this key as a shelf before switching.
     */
    public final Ref.ObjectRef displayedKey;

    public final RankingAdapter rankedAdapter;

    public final RecentItemsMap shelves;

    public final MainActivity activity;

    public final DramaAdapter adapter;

    public final RecyclerView recycler;

    public final TextView caption;

    public final Ref.LongRef displayedAt;

    public final Ref.BooleanRef loading;

    public final Ref.BooleanRef failed;

    /**
     * Argument order differs from field order: caption comes first and rankedAdapter last.
     * Callers must follow this order, not the field order.
     */
    public ReloadSearchAction(
            TextView caption,
            DramaAdapter adapter,
            RecyclerView recycler,
            Ref.BooleanRef loading,
            Ref.BooleanRef failed,
            Ref.IntRef version,
            Ref.IntRef currentPage,
            Ref.IntRef lastPage,
            Ref.LongRef displayedAt,
            Ref.ObjectRef query,
            Ref.ObjectRef category,
            Ref.ObjectRef ranking,
            Ref.ObjectRef searchId,
            Ref.ObjectRef displayedKey,
            RecentItemsMap shelves,
            MainActivity activity,
            RankingAdapter rankedAdapter
    ) {
        // Arity 0, matching Function0.
        super(0);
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
        this.currentPage = currentPage;
        this.lastPage = lastPage;
        this.displayedAt = displayedAt;
        this.failed = failed;
        this.caption = caption;
    }

    /**
     * Returns without a new run while loading is true, so repeated triggers during a load are
     * dropped.
     */
    public Object invoke() {
        Ref.BooleanRef loading = this.loading;
        // The flag is read at call time, and runSearch sets it to true when it issues a request,
        // so a second tap during that request ends here.
        if (loading.element) return Unit.INSTANCE;
        // loading is passed along with the rest of the shared state.
        MainActivity.runSearch(
                loading,
                this.activity,
                this.version,
                this.query,
                this.category,
                this.ranking,
                this.searchId,
                this.displayedKey,
                this.adapter,
                this.shelves,
                this.recycler,
                this.rankedAdapter,
                this.currentPage,
                this.lastPage,
                this.displayedAt,
                this.failed,
                this.caption,
                true
        );
        return Unit.INSTANCE;
    }

}
