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
public final class ControlsVisibilityAction extends Lambda implements Function0 {

    public final Ref.IntRef offsetState;

    public final Ref.IntRef limitState;

    public final Ref.IntRef countHolder;

    public final Ref.ObjectRef selectionState;

    public final Ref.ObjectRef pageState;

    public final Ref.ObjectRef filterState;

    public final Ref.ObjectRef cursorState;

    public final Ref.ObjectRef emptyState;

    public final RankingAdapter loader;

    public final RecentItemsMap pagingHelper;

    public final MainActivity activity;

    public final DramaAdapter listAdapter;

    public final RecyclerView recycler;

    public final TextView emptyLabel;

    public final Ref.LongRef toggleState;

    public final Ref.BooleanRef loadingFlag;

    public final Ref.BooleanRef openFlag;

    /**
     * Argument order differs from field order: emptyLabel comes first and loader last. Callers
     * must follow this order, not the field order.
     */
    public ControlsVisibilityAction(
            TextView emptyLabel,
            DramaAdapter listAdapter,
            RecyclerView recycler,
            Ref.BooleanRef loadingFlag,
            Ref.BooleanRef openFlag,
            Ref.IntRef offsetState,
            Ref.IntRef limitState,
            Ref.IntRef countHolder,
            Ref.LongRef toggleState,
            Ref.ObjectRef selectionState,
            Ref.ObjectRef pageState,
            Ref.ObjectRef filterState,
            Ref.ObjectRef cursorState,
            Ref.ObjectRef emptyState,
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
     * Returns without loading while loadingFlag is true, so repeated triggers during a load are
     * dropped.
     */
    public Object invoke() {
        Ref.BooleanRef flag4 = this.loadingFlag;
        if (flag4.element) return Unit.INSTANCE;
        // loadingFlag is passed along with the rest of the shared state.
        MainActivity.runSearch(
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
        return Unit.INSTANCE;
    }

}
