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
 * Stores the episode list on the activity, then calls its errorAction.
 */
public final class EpisodeListUpdater extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final List episodes;

    public EpisodeListUpdater(MainActivity mainActivity, List list, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
        this.episodes = list;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new EpisodeListUpdater(this.activity, this.episodes, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((EpisodeListUpdater) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MainActivity mainActivity = this.activity;
        // Assigned before errorAction() so anything that call reads already sees the new list.
        mainActivity.categories = this.episodes;
        mainActivity.errorAction.invoke();
        return Unit.INSTANCE;
    }
}
