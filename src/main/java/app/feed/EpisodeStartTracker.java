/*
 * Coroutine body that sets the manager's currentVideoId to the cache key derived from the episode;
 * it does nothing else and never suspends.
 */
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

    public EpisodeStartTracker(MobilePlaybackManager manager, Episode episode, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
        this.episode = episode;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        // Each start gets a fresh instance carrying the same manager and episode, bound to the
        // given completion.
        return new EpisodeStartTracker(this.manager, this.episode, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Runs the body at once on a new instance and returns Unit whatever invokeSuspend
        // returned.
        Unit unit = Unit.INSTANCE;
        ((EpisodeStartTracker) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume value is rethrown here, before the manager is touched.
        ResultKt.throwOnFailure(result);
        // Overwrites any earlier id, so the last started episode wins.
        this.manager.currentVideoId = ThemeUtils.episodeCacheKey(this.episode);
        return Unit.INSTANCE;
    }
}
