/*
 * Runs as a coroutine body that hands a search response to MainActivity.applySearchResults. It
 * then records one catalog_performance event for the first response whose page matches the current
 * page. Each field is either a value or a shared Ref holder captured when the request started.
 * create copies all of them into a fresh instance for a new continuation, and invoke builds that
 * instance and runs invokeSuspend on it at once. The firstLogged holder is shared, so once it is
 * true no further event is logged through it.
 */
package app.feed;

import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.CoroutineScope;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.mobile.MainActivity;

public final class PerformanceLogTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ApiEnvelope envelope;
    public final List items;
    public final int requestId;
    public final boolean stale;
    public final int requestPage;
    public final Ref.IntRef currentPage;
    public final Ref.BooleanRef firstLogged;
    public final MainActivity activity;
    public final long startedAt;
    public final DramaAdapter adapter;
    public final String searchText;
    public final Ref.BooleanRef loading;
    public final String filterKey;
    public final boolean refresh;
    public final RecyclerView recycler;
    public final String boardName;
    public final RankingAdapter rankedAdapter;
    public final Ref.BooleanRef failed;
    public final Ref.ObjectRef category;
    public final Ref.IntRef lastPage;
    public final Ref.IntRef version;
    public final TextView caption;
    public final Ref.ObjectRef ranking;
    public final String shelfKey;

    public PerformanceLogTask(int requestId, int requestPage, long startedAt, TextView caption, DramaAdapter adapter, RecyclerView recycler, String searchText, String filterKey, String boardName, String shelfKey, List items, Continuation continuation, Ref.BooleanRef firstLogged, Ref.BooleanRef loading, Ref.BooleanRef failed, Ref.IntRef currentPage, Ref.IntRef lastPage, Ref.IntRef version, Ref.ObjectRef category, Ref.ObjectRef ranking, ApiEnvelope envelope, MainActivity activity, RankingAdapter rankedAdapter, boolean stale, boolean refresh) {
        // Arity 2 matches the two arguments invoke receives: the coroutine scope and the
        // completion.
        super(2, continuation);
        this.envelope = envelope;
        this.items = items;
        this.requestId = requestId;
        this.stale = stale;
        this.requestPage = requestPage;
        this.currentPage = currentPage;
        this.firstLogged = firstLogged;
        this.activity = activity;
        this.startedAt = startedAt;
        this.adapter = adapter;
        this.searchText = searchText;
        this.loading = loading;
        this.filterKey = filterKey;
        this.refresh = refresh;
        this.recycler = recycler;
        this.boardName = boardName;
        this.rankedAdapter = rankedAdapter;
        this.failed = failed;
        this.category = category;
        this.lastPage = lastPage;
        this.version = version;
        this.caption = caption;
        this.ranking = ranking;
        this.shelfKey = shelfKey;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PerformanceLogTask(this.requestId, this.requestPage, this.startedAt, this.caption, this.adapter, this.recycler, this.searchText, this.filterKey, this.boardName, this.shelfKey, this.items, continuation, this.firstLogged, this.loading, this.failed, this.currentPage, this.lastPage, this.version, this.category, this.ranking, this.envelope, this.activity, this.rankedAdapter, this.stale, this.refresh);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope is cast but create does not use it; the captured fields supply all the data.
        PerformanceLogTask task = (PerformanceLogTask) create((CoroutineScope) scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend's return value is discarded and Unit is returned. The body has no
        // suspension point, so it runs to its end within this call.
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the incoming result carries a failure, before any state is touched.
        ResultKt.throwOnFailure(result);
        int page = this.requestPage;
        // Results are applied before the page check below, so the check sees currentPage as it
        // stands after this call.
        MainActivity.applySearchResults(page, this.currentPage, this.searchText, this.loading, this.filterKey, this.refresh, this.adapter, this.recycler, this.boardName, this.rankedAdapter, this.failed, this.category, this.lastPage, this.version, this.caption, this.ranking, this.shelfKey, this.envelope, this.items, this.requestId, this.stale);
        // Logs only when this response's page is still the current page and nothing was logged
        // yet. firstLogged stays true afterwards, so later responses add no event.
        if (page == this.currentPage.element && !this.firstLogged.element) {
            this.firstLogged.element = true;
            MobileLibraryStore store = this.activity.store;
            // store is read through a lateinit check. If it was never set, this throws
            // UninitializedPropertyAccessException naming store, and firstLogged has already been
            // set to true by then.
            if (store == null) {
                Intrinsics.throwUninitializedPropertyAccessException("store");
                throw null;
            }
            // latencyMs is measured on the elapsed-realtime clock from startedAt; for example, a
            // start at 10,000 and a current reading of 10,350 give 350. count is the adapter's
            // item count after the results were applied.
            store.enqueueEvent("catalog_performance", MapsKt.mapOf(new Pair("latencyMs", new Long(SystemClock.elapsedRealtime() - this.startedAt)), new Pair("stale", Boolean.valueOf(this.stale)), new Pair("count", new Integer(this.adapter.items.size()))));
        }
        return Unit.INSTANCE;
    }
}
