/*
 * Reads the feed dramas saved in the startup store's SharedPreferences and returns the ones still
 * playable, or an empty list. invoke builds a new instance bound to the same MainActivity and runs
 * its body. The body needs activity.startup to be set. It compares the saved scope and save time,
 * and keeps the parsed list only when both checks pass. Any exception while reading or parsing
 * leaves the empty list.
 */
package app.feed;

import android.content.SharedPreferences;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import tv.dalneno.data.Drama;
import tv.dalneno.mobile.MainActivity;

public final class CachedDramasLoader extends SuspendLambda implements Function2<Object, Object, Object> {

    public final MainActivity activity;

    public CachedDramasLoader(MainActivity mainActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = mainActivity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CachedDramasLoader(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CachedDramasLoader) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        StartupStore startup = this.activity.startup;
        if (startup == null) {
            Intrinsics.throwUninitializedPropertyAccessException("startup");
            throw null;
        }
        Object dramas = EmptyList.INSTANCE;
        SharedPreferences prefs = startup.preferences;
        try {
            // The saved list is only used for the same scope and for up to ten minutes
            if (Intrinsics.areEqual(prefs.getString("scope", null), startup.buildFeedScope())) {
                // A missing "at" defaults to 0, which gives a huge age and rejects the list.
                long age = System.currentTimeMillis() - prefs.getLong("at", 0L);
                // Accepts ages from 0 to 600000 ms. Example: saved five minutes ago gives 300000
                // and is kept. A negative age, from a save time later than now, is rejected.
                if (0L <= age && age < 600001L) {
                    Object parsed = startup.gson.fromJson(
                            prefs.getString("items", "[]"),
                            new DramaListType().getType()
                    );
                    Intrinsics.checkNotNullExpressionValue(parsed, "fromJson(...)");
                    ArrayList playable = new ArrayList();
                    for (Object item : (Iterable) parsed) {
                        Drama drama = (Drama) item;
                        // A drama survives only if its playback is still valid at this moment and
                        // it has a first episode.
                        if (drama.getPlaybackValidUntil() > System.currentTimeMillis()
                                && drama.getFirstEpisode() != null) {
                            playable.add(drama);
                        }
                    }
                    dramas = playable;
                }
            }
        } catch (Exception ignored) {
        }
        return dramas;
    }
}
