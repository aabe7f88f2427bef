/*
 * Restarts the search each time the query field changes: it cancels the activity's running search
 * job, stores the trimmed text, clears the ranking and category choices, restyles the filter chips
 * and sort button, then launches a DelayedRefreshContinuation in the activity's lifecycle scope.
 * The watcher keeps no state of its own; it relays Ref holders and views given by the code that
 * builds it, and hands those same holder objects to each new coroutine, so a value written here,
 * such as the query, is what the launched job receives.
 */
package app.feed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import tv.dalneno.mobile.MainActivity;

/**
 * TextWatcher that restarts the search on every edit.
 *
 * The previous search job is cancelled before a new one is launched.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public final Ref.ObjectRef query;

    public final Ref.ObjectRef ranking;

    public final Ref.ObjectRef category;

    public final List filterViews;

    public final ImageView sortView;

    /**
     * The watcher never reads the holders from here on; it only passes the same objects to each
     * new job, so whatever one job stores in them is still there for the next.
     */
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

    /**
     * filterViews arrives as an ArrayList but is kept as a List.
     */
    public SearchTextWatcher(
            MainActivity activity,
            Ref.ObjectRef query,
            Ref.ObjectRef ranking,
            Ref.ObjectRef category,
            ArrayList filterViews,
            ImageView sortView,
            Ref.BooleanRef loading,
            Ref.IntRef version,
            Ref.ObjectRef searchId,
            Ref.ObjectRef displayedKey,
            DramaAdapter adapter,
            RecentItemsMap shelves,
            RecyclerView recycler,
            RankingAdapter rankedAdapter,
            Ref.IntRef currentPage,
            Ref.IntRef lastPage,
            Ref.LongRef displayedAt,
            Ref.BooleanRef failed,
            TextView caption
    ) {
        this.activity = activity;
        this.query = query;
        this.ranking = ranking;
        this.category = category;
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

    /**
     * Runs on every edit. searchJob always ends up holding the job launched for the latest text;
     * the previous one is cancelled first.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Cancelling is cooperative: the previous job stops at its next suspension point or
        // cancellation check, not at once. On the first edit there is no job and this step is
        // skipped.
        Job job = this.activity.searchJob;
        if (job != null) {
            job.cancel(null);
        }
        // Leading and trailing whitespace is dropped, so "  cat " is stored as "cat" and an edit
        // leaving only spaces stores an empty query.
        this.query.element = StringsKt.trim((CharSequence) String.valueOf(s)).toString();
        // Each edit sets ranking and category back to null, so an earlier choice does not carry
        // over to the new query.
        this.ranking.element = null;
        this.category.element = null;

        MainActivity.updateChipStyles(this.filterViews, this.activity, 0);

        // Runs after ranking is cleared, so the sort button is drawn from the reset value.
        MainActivity.updateSortButton(
                this.sortView,
                this.ranking,
                this.activity
        );
        // The lifecycle scope cancels its jobs when the activity is destroyed, so the search does
        // not outlive it.
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this.activity);
        // The new job replaces the reference that the next edit cancels; CoroutineStart.DEFAULT
        // schedules it at once, and EmptyCoroutineContext adds nothing to the scope's context.
        this.activity.searchJob = BuildersKt.launch(
                scope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new DelayedRefreshContinuation(
                        this.loading,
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
                        this.caption
                )
        );

    }

    /**
     * No work here or in onTextChanged; everything happens after the edit is applied.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
