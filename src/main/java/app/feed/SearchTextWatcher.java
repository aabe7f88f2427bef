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

    public final Ref.ObjectRef queryState;

    public final Ref.ObjectRef pageState;

    public final Ref.ObjectRef selectionState;

    public final List items;

    public final ImageView clearIcon;

    public final Ref.BooleanRef searchFlag;

    public final Ref.IntRef countState;

    public final Ref.ObjectRef hintState;

    public final Ref.ObjectRef emptyState;

    public final DramaAdapter listAdapter;

    public final RecentItemsMap pagingHelper;

    public final RecyclerView recycler;

    public final RankingAdapter loader;

    public final Ref.IntRef offsetState;

    public final Ref.IntRef limitState;

    public final Ref.LongRef toggleState;

    public final Ref.BooleanRef openFlag;

    public final TextView emptyLabel;

    public SearchTextWatcher(
            MainActivity activity,
            Ref.ObjectRef queryState,
            Ref.ObjectRef pageState,
            Ref.ObjectRef selectionState,
            ArrayList items,
            ImageView clearIcon,
            Ref.BooleanRef searchFlag,
            Ref.IntRef countState,
            Ref.ObjectRef hintState,
            Ref.ObjectRef emptyState,
            DramaAdapter listAdapter,
            RecentItemsMap pagingHelper,
            RecyclerView recycler,
            RankingAdapter loader,
            Ref.IntRef offsetState,
            Ref.IntRef limitState,
            Ref.LongRef toggleState,
            Ref.BooleanRef openFlag,
            TextView emptyLabel
    ) {
        this.activity = activity;
        this.queryState = queryState;
        this.pageState = pageState;
        this.selectionState = selectionState;
        this.items = items;
        this.clearIcon = clearIcon;
        this.searchFlag = searchFlag;
        this.countState = countState;
        this.hintState = hintState;
        this.emptyState = emptyState;
        this.listAdapter = listAdapter;
        this.pagingHelper = pagingHelper;
        this.recycler = recycler;
        this.loader = loader;
        this.offsetState = offsetState;
        this.limitState = limitState;
        this.toggleState = toggleState;
        this.openFlag = openFlag;
        this.emptyLabel = emptyLabel;
    }

    /**
     * Runs on every edit. searchJob always ends up holding the job launched for the latest text;
     * the previous one is cancelled first.
     */
    @Override
    public void afterTextChanged(Editable s) {
        MainActivity hostActivity = this.activity;
        Job job = hostActivity.searchJob;
        if (job != null) {
            job.cancel(null);
        }
        String query = StringsKt.trim((CharSequence) String.valueOf(s)).toString();
        this.queryState.element = query;
        // Each edit sets page and selection back to null, so an earlier choice does not carry over
        // to the new query.
        this.pageState.element = null;
        this.selectionState.element = null;

        // Chips and the sort button are refreshed after the reset, so they match the cleared
        // state.
        MainActivity.updateChipStyles(this.items, this.activity, 0);

        MainActivity.updateSortButton(
                this.clearIcon,
                this.pageState,
                this.activity
        );
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this.activity);
        // The refresh receives the same state holders this watcher holds, so it works on the state
        // just reset above.
        this.activity.searchJob = BuildersKt.launch(
                scope,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new DelayedRefreshContinuation(
                        this.searchFlag,
                        this.activity,
                        this.countState,
                        this.queryState,
                        this.selectionState,
                        this.pageState,
                        this.hintState,
                        this.emptyState,
                        this.listAdapter,
                        this.pagingHelper,
                        this.recycler,
                        this.loader,
                        this.offsetState,
                        this.limitState,
                        this.toggleState,
                        this.openFlag,
                        this.emptyLabel
                )
        );

    }

    /**
     * Only the final text matters, so the before and during callbacks do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
