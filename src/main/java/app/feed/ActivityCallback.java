/*
 * One callback class whose behaviour is chosen by the kind given at construction, always acting on
 * the MainActivity it holds. invoke switches on kind: kinds 0, 6 and any unlisted value open a
 * drama, 1 and 5 step by an offset, 2 toggles fast playback, 3 seeks and logs the seek, and 4
 * looks up a neighbouring feed drama. navigate and openDrama switch on kind again. Under kind 1 an
 * offset goes to the activity's story handler, while kind 5 steps episodes or stories. Under kind
 * 0 saved progress is resumed, where other kinds open the detail screen.
 */
package app.feed;

import android.os.SystemClock;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import tv.dalneno.data.CatalogHttpKt;
import tv.dalneno.data.Drama;
import tv.dalneno.data.Episode;
import tv.dalneno.mobile.MainActivity;
import tv.dalneno.mobile.StoryFact;
import tv.dalneno.mobile.WatchProgress;

public final class ActivityCallback extends Lambda implements Function1 {

    /**
     * Fixed per instance; every method branches on it, and a value with no matching case takes the
     * default branch.
     */
    public final int kind;
    public final MainActivity activity;

    public ActivityCallback(MainActivity mainActivity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = mainActivity;
    }

    /**
     * Moves by offset steps, positive forward and negative back. Kind 1 hands the offset to the
     * activity's story handler. Other kinds step through episodes when the activity is standalone
     * and otherwise move the feed story.
     */
    public final void navigate(int offset) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 1:
                MainActivity.handleStoryOffset(mainActivity, offset);
                return;
            default:
                if (mainActivity.standalone) {
                    // Outside the feed, the offset moves between episodes of the current drama
                    mainActivity.lastNavigationAt = SystemClock.elapsedRealtime();
                    // Episodes come from the cached copy in dramaCache, not from currentDrama
                    // itself. A missing drama or cache entry gives an empty list, so the search
                    // below finds nothing.
                    Drama drama = mainActivity.currentDrama;
                    // Stays null unless an episode is started, and null is what triggers the
                    // boundary message below.
                    Unit played = null;
                    List episodes;
                    if (drama != null) {
                        Drama cached = mainActivity.dramaCache.get(drama.getId());
                        if (cached != null) {
                            episodes = CatalogHttpKt.playableEpisodes(cached);
                        } else {
                            episodes = null;
                        }
                    } else {
                        episodes = null;
                    }
                    if (episodes == null) {
                        episodes = EmptyList.INSTANCE;
                    }
                    // Finds the position of the episode whose number equals the current episode's
                    // number; with no current episode or no match the loop ends with index -1.
                    Iterator iterator = episodes.iterator();
                    int index = 0;
                    while (true) {
                        if (!iterator.hasNext()) {
                            index = -1;
                            break;
                        }
                        Episode episode = (Episode) iterator.next();
                        Episode current = mainActivity.currentEpisode;
                        if (current != null && episode.getNumber() == current.getNumber()) {
                            break;
                        }
                        index++;
                    }
                    // Example: episodes numbered 1, 2, 3 with episode 2 current give index 1.
                    // Offset 1 gives target 2 and plays episode 3; offset 2 gives 3, past the last
                    // index, so nothing plays. With index -1, offset 1 still reaches target 0 and
                    // plays the first episode.
                    int target = index + offset;
                    Episode next = (Episode) (target >= 0 && target <= CollectionsKt.getLastIndex(episodes) ? episodes.get(target) : null);
                    if (next != null) {
                        // Starts the chosen episode from position 0.
                        MainActivity.playEpisode(mainActivity, next, 0L, false, null, 14);
                        played = Unit.INSTANCE;
                    }
                    if (played == null) {
                        // Any offset that is not positive gets the first-episode message, so
                        // offset 0 with no match reports the first episode.
                        mainActivity.showMessage(offset > 0 ? "You\u2019re at the latest episode" : "This is the first episode");
                    }
                    return;
                }
                MainActivity.moveStory(mainActivity, offset);
                return;
        }
    }

    /**
     * Under kind 0, a drama with resume progress in the store's watch facts resumes playback
     * there, and one without it goes to the detail screen; kind 0 throws if the activity's store
     * was never initialised. Other kinds open the detail screen directly.
     */
    public final void openDrama(Drama drama) {
        MainActivity mainActivity = this.activity;
        switch (kind) {
            case 0:
                {
                    Intrinsics.checkNotNullParameter(drama, "drama");
                    MobileLibraryStore store = mainActivity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    StoryFact storyFact = store.watchFacts.get(drama.getId());
                    WatchProgress resume;
                    if (storyFact != null) {
                        resume = storyFact.getResume();
                    } else {
                        resume = null;
                    }
                    if (resume != null) {
                        mainActivity.resumePlayback(resume);
                    } else {
                        MainActivity.openDetail(mainActivity, drama, null, null, 14);
                    }
                    return;
                }
            case 6:
                Intrinsics.checkNotNullParameter(drama, "it");
                MainActivity.openDetail(mainActivity, drama, null, null, 14);
                return;
            default:
                Intrinsics.checkNotNullParameter(drama, "it");
                MainActivity.openDetail(mainActivity, drama, null, null, 14);
                return;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        Object result = null;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                openDrama((Drama) obj);
                return unit;
            case 1:
                navigate(((Number) obj).intValue());
                return unit;
            case 2:
                {
                    // While held, playback runs at double speed
                    boolean fastForward = (Boolean) obj;
                    ExoPlayer player = mainActivity.player;
                    if (player != null) {
                        // On release the speed returns to the activity's chosen playbackSpeed; the
                        // current pitch is kept either way. With no player the flag is ignored.
                        float speed = fastForward ? 2.0F : mainActivity.playbackSpeed;
                        PlaybackParameters params = player.getPlaybackParameters();
                        player.setPlaybackParameters(new PlaybackParameters(speed, params.pitch));
                    }
                    return unit;
                }
            case 3:
                {
                    long positionMs = ((Number) obj).longValue();
                    // The interaction note and the seek event come before the seek itself. The
                    // event is queued even when there is no player, with null drama and episode
                    // fields when nothing is current.
                    mainActivity.noteInteraction();
                    MobileLibraryStore store = mainActivity.store;
                    if (store == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("store");
                        throw null;
                    }
                    Pair[] pairs = new Pair[3];
                    Drama drama = mainActivity.currentDrama;
                    Integer dramaId = drama != null ? Integer.valueOf(drama.getId()) : null;
                    pairs[0] = new Pair("dramaId", dramaId);
                    Episode episode = mainActivity.currentEpisode;
                    Object number = episode != null ? Integer.valueOf(episode.getNumber()) : null;
                    pairs[1] = new Pair("episode", number);
                    pairs[2] = new Pair("positionMs", positionMs);
                    store.enqueueEvent("seek", MapsKt.mapOf(pairs));
                    ExoPlayer player = mainActivity.player;
                    if (player != null) {
                        // Seeks within the current media item only, never to another item.
                        player.seekTo(player.getCurrentMediaItemIndex(), positionMs);
                    }
                    // progressMark goes back to 0 after every seek.
                    mainActivity.progressMark = 0L;
                    return unit;
                }
            case 4:
                {
                    int offset = ((Number) obj).intValue();
                    if (!mainActivity.standalone) {
                        List feed = mainActivity.feedDramas;
                        // Example: storyIndex 4 and offset -1 give feed index 3. Standalone mode,
                        // or an index outside the feed list, returns null instead of a Drama.
                        int index = mainActivity.storyIndex + offset;
                        Intrinsics.checkNotNullParameter(feed, "<this>");
                        if (index >= 0 && index <= CollectionsKt.getLastIndex(feed)) {
                            result = feed.get(index);
                        }
                        result = (Drama) result;
                    }
                    return result;
                }
            case 5:
                navigate(((Number) obj).intValue());
                return unit;
            case 6:
                openDrama((Drama) obj);
                return unit;
            default:
                openDrama((Drama) obj);
                return unit;
        }
    }
}
