package app.feed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.dalneno.mobile.MainActivity;
import ui.SearchResultsAdapter;

/**
 * TextWatcher that restarts the search on every edit.
 *
 * The previous search job is cancelled before a new one is launched.
 */
public final class SearchTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public final e2.p_2 queryState;

    public final e2.p_2 pageState;

    public final e2.p_2 selectionState;

    public final List items;

    public final ImageView clearIcon;

    public final e2.l_2 searchFlag;

    public final e2.n_2 countState;

    public final e2.p_2 hintState;

    public final e2.p_2 emptyState;

    public final SearchResultsAdapter listAdapter;

    public final RecentItemsMap pagingHelper;

    public final RecyclerView recycler;

    public final RankingAdapter loader;

    public final e2.n_2 offsetState;

    public final e2.n_2 limitState;

    public final e2.o_2 toggleState;

    public final e2.l_2 openFlag;

    public final TextView emptyLabel;

    public SearchTextWatcher(
            MainActivity activity,
            e2.p_2 queryState,
            e2.p_2 pageState,
            e2.p_2 selectionState,
            ArrayList items,
            ImageView clearIcon,
            e2.l_2 searchFlag,
            e2.n_2 countState,
            e2.p_2 hintState,
            e2.p_2 emptyState,
            SearchResultsAdapter listAdapter,
            RecentItemsMap pagingHelper,
            RecyclerView recycler,
            RankingAdapter loader,
            e2.n_2 offsetState,
            e2.n_2 limitState,
            e2.o_2 toggleState,
            e2.l_2 openFlag,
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
     * the previous one is handed to T1.w_2.e first.
     */
    @Override
    public void afterTextChanged(Editable s) {
        MainActivity hostActivity = this.activity;
        m2.V_2 job = hostActivity.searchJob;
        if (job != null) {
            T1.w_2.e(job);
        }
        String query = l2.i_2.O0(String.valueOf(s)).toString();
        this.queryState.m = query;
        // Each edit sets page and selection back to null, so an earlier choice does not carry over
        // to the new query.
        this.pageState.m = null;
        this.selectionState.m = null;

        // Chips and the sort button are refreshed after the reset, so they match the cleared
        // state.
        MainActivity.updateChipStyles(this.items, this.activity, 0);

        MainActivity.updateSortButton(
                this.clearIcon,
                this.pageState,
                this.activity
        );
        androidx.lifecycle.r_2 scope = com.bumptech.glide.c_2.v(this.activity);
        // The refresh receives the same state holders this watcher holds, so it works on the state
        // just reset above.
        this.activity.searchJob = com.bumptech.glide.d_2.K(
                scope,
                null,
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
                        this.emptyLabel,
                        null
                ),
                3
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
