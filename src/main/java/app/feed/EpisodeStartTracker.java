package app.feed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tv.dalneno.data.Episode;

/** Records the episode's cache key with the playback cache. */
public final class EpisodeStartTracker extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MobilePlaybackManager manager;
    public final Episode episode;

    public EpisodeStartTracker(MobilePlaybackManager mobilePlaybackManager, Episode episode, Continuation continuation) {
        super(2, continuation);
        this.manager = mobilePlaybackManager;
        this.episode = episode;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each start gets its own instance carrying the same manager and episode.
        return new EpisodeStartTracker(this.manager, this.episode, continuation);
    }

    @Override
    public final Object invoke(Object obj2, Object obj) {
        EpisodeStartTracker tracker = (EpisodeStartTracker) create((CoroutineScope) obj2, (Continuation) obj);
        Unit unit = Unit.INSTANCE;
        // The body never suspends, so invokeSuspend runs to completion here and its result is
        // ignored.
        tracker.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        this.manager.currentVideoId = ThemeUtils.episodeCacheKey(this.episode);
        return Unit.INSTANCE;
    }
}
