/*
 * A two-argument suspend lambda that writes a category list onto the activity and then notifies
 * it. create builds a fresh copy bound to each new completion, and invoke runs that copy's body at
 * once.
 */
package app.feed;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import tv.dalneno.mobile.MainActivity;

/**
 * Stores the hot categories on the activity, then calls its onCategoriesChanged.
 */
public final class CategoryListUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    /**
     * Raw list that invokeSuspend assigns unchanged to activity.categories.
     */
    public final List categories;

    public CategoryListUpdater(MainActivity activity, List categories, Continuation continuation) {
        // Arity 2 matches Function2: the coroutine scope and the completion.
        super(2, continuation);
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // The copy keeps the captured activity and list but takes the new completion.
        return new CategoryListUpdater(this.activity, this.categories, completion);
    }

    /**
     * The body never suspends, so the result of invokeSuspend is dropped and Unit is returned
     * directly.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        ((CategoryListUpdater) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure passed in as the result is rethrown before the activity is touched.
        ResultKt.throwOnFailure(result);
        MainActivity activity = this.activity;
        // Assigned before onCategoriesChanged() so anything that call reads already sees the new list.
        activity.categories = this.categories;
        activity.onCategoriesChanged.invoke();
        return Unit.INSTANCE;
    }
}
