package app.feed;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.dalneno.mobile.MainActivity;
import ui.SearchResultsAdapter;

/**
 * Reloads the search results unless a load is already in progress.
 */
public final class ControlsVisibilityAction extends e2.i_2 implements d2.a {

    public final e2.n_2 offsetState;

    public final e2.n_2 limitState;

    public final e2.n_2 countHolder;

    public final e2.p_2 selectionState;

    public final e2.p_2 pageState;

    public final e2.p_2 filterState;

    public final e2.p_2 cursorState;

    public final e2.p_2 emptyState;

    public final RankingAdapter loader;

    public final RecentItemsMap pagingHelper;

    public final MainActivity activity;

    public final SearchResultsAdapter listAdapter;

    public final RecyclerView recycler;

    public final TextView emptyLabel;

    public final e2.o_2 toggleState;

    public final e2.l_2 loadingFlag;

    public final e2.l_2 openFlag;

    /**
     * Argument order differs from field order: emptyLabel comes first and loader last. Callers
     * must follow this order, not the field order.
     */
    public ControlsVisibilityAction(
            TextView emptyLabel,
            SearchResultsAdapter listAdapter,
            RecyclerView recycler,
            e2.l_2 loadingFlag,
            e2.l_2 openFlag,
            e2.n_2 offsetState,
            e2.n_2 limitState,
            e2.n_2 countHolder,
            e2.o_2 toggleState,
            e2.p_2 selectionState,
            e2.p_2 pageState,
            e2.p_2 filterState,
            e2.p_2 cursorState,
            e2.p_2 emptyState,
            RecentItemsMap pagingHelper,
            MainActivity activity,
            RankingAdapter loader
    ) {
        super(0);
        this.loadingFlag = loadingFlag;
        this.activity = activity;
        this.offsetState = offsetState;
        this.selectionState = selectionState;
        this.pageState = pageState;
        this.filterState = filterState;
        this.cursorState = cursorState;
        this.emptyState = emptyState;
        this.listAdapter = listAdapter;
        this.pagingHelper = pagingHelper;
        this.recycler = recycler;
        this.loader = loader;
        this.limitState = limitState;
        this.countHolder = countHolder;
        this.toggleState = toggleState;
        this.openFlag = openFlag;
        this.emptyLabel = emptyLabel;
    }

    /**
     * Returns without loading while loadingFlag.m is true, so repeated triggers during a load are
     * dropped.
     */
    public Object b() {
        e2.l_2 flag4 = this.loadingFlag;
        if (flag4.m) return S1.g_2.a;
        // loadingFlag is passed along with the rest of the shared state.
        MainActivity.loadSearchResults(
                flag4,
                this.activity,
                this.offsetState,
                this.selectionState,
                this.pageState,
                this.filterState,
                this.cursorState,
                this.emptyState,
                this.listAdapter,
                this.pagingHelper,
                this.recycler,
                this.loader,
                this.limitState,
                this.countHolder,
                this.toggleState,
                this.openFlag,
                this.emptyLabel,
                true
        );
        return S1.g_2.a;
    }

}
