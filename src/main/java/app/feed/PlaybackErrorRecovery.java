package app.feed;

import androidx.media3.common.PlaybackException;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import tv.dalneno.data.Drama;
import tv.dalneno.data.Episode;
import tv.dalneno.mobile.MainActivity;

/**
 * The one automatic recovery after a player error: the failed episode is prepared again where it
 * stopped. A second error on the same episode is handled by PlayerEventListener.
 */
public final class PlaybackErrorRecovery extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Drama drama;
    public final int ownerToken;
    public final PlaybackException error;
    public final ExoPlayer player;
    public final Episode episode;
    public final MobilePlaybackManager manager;

    public PlaybackErrorRecovery(MainActivity activity, Drama drama, int ownerToken, PlaybackException error, ExoPlayer player, Episode episode, MobilePlaybackManager manager, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
        this.drama = drama;
        this.ownerToken = ownerToken;
        this.error = error;
        this.player = player;
        this.episode = episode;
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new PlaybackErrorRecovery(this.activity, this.drama, this.ownerToken, this.error, this.player, this.episode, this.manager, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The body never suspends, so invokeSuspend runs to completion here.
        return ((PlaybackErrorRecovery) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        MainActivity mainActivity = this.activity;
        // A newer bind or another player owns the screen now; the failed one is left alone.
        if (this.ownerToken != mainActivity.bindingVersion || mainActivity.player != this.player) {
            return Unit.INSTANCE;
        }
        try {
            ExoPlayer player = this.player;
            long positionMs = Math.max(player.getCurrentPosition(), 0L);
            boolean playWhenReady = player.getPlayWhenReady();
            MobilePlaybackManager manager = this.manager;
            if (manager != null) {
                // Cached bytes of this episode may be what failed, so they are dropped and the
                // item is built again before the retry.
                manager.cache.removeResource(ThemeUtils.episodeCacheKey(this.episode));
                player.setMediaItem(manager.buildMediaItem(this.episode), positionMs);
            } else {
                player.seekTo(positionMs);
            }
            player.setPlayWhenReady(playWhenReady);
            player.prepare();
        } catch (RuntimeException e) {
            mainActivity.playWhenReady = false;
            mainActivity.showMessage("Playback interrupted. Tap to retry.");
        }
        return Unit.INSTANCE;
    }
}
