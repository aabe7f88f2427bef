/*
 * Function that builds an analytics map for one episode, with the mediaItemIndex argument ignored.
 * Drama id, episode id and number, orientation and a fixed measurement version are always present.
 * A next_episode_number entry is added only when the drama is non-null and found in the activity's
 * drama cache.
 */
package app.feed;

import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import tv.dalneno.data.CatalogHttpKt;
import tv.dalneno.data.Drama;
import tv.dalneno.data.Episode;
import tv.dalneno.mobile.MainActivity;

/** Builds the analytics parameters of an episode, including the number of the next playable episode. */
public final class PlaybackAnalyticsParams extends Lambda implements Function1, OriginProvider {
    public final Drama drama;
    public final Episode episode;
    public final MainActivity activity;

    public PlaybackAnalyticsParams(Drama drama, Episode episode, MainActivity activity) {
        super(1);
        this.drama = drama;
        this.episode = episode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object mediaItemIndex) {
        Pair[] pairs = new Pair[5];
        Drama drama = this.drama;
        // With no drama the id is reported as 0.
        Integer dramaId = drama != null ? drama.getId() : 0;
        pairs[0] = new Pair("drama_id", dramaId);
        Episode episode = this.episode;
        pairs[1] = new Pair("episode_id", episode.getId());
        pairs[2] = new Pair("episode_number", episode.getNumber());
        String orientation;
        // A missing drama or orientation is reported as "".
        if (drama == null || (orientation = drama.getOrientation()) == null) {
            orientation = "";
        }
        pairs[3] = new Pair("orientation", orientation);
        // Constant 1 in every map built here.
        pairs[4] = new Pair("activation_measurement_version", 1);
        Map map = MapsKt.mapOf(pairs);
        Drama cached;
        Map nextEpisode;
        // The cached copy, not the passed drama, is searched for episodes, so an uncached drama
        // adds no next-episode key.
        if (drama != null && (cached = this.activity.dramaCache.get(drama.getId())) != null) {
            Iterator<Episode> iterator = CatalogHttpKt.playableEpisodes(cached).iterator();
            Episode candidate;
            do {
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
            } while (candidate.getNumber() != episode.getNumber() + 1);
            Integer nextNumber = candidate != null ? candidate.getNumber() : 0;
            nextEpisode = MapsKt.mapOf(new Pair("next_episode_number", nextNumber));
        } else {
            // An empty map leaves next_episode_number out entirely rather than sending 0.
            nextEpisode = MapsKt.emptyMap();
        }
        // The two maps share no keys, so the result holds all entries of both.
        return MapsKt.plus(map, nextEpisode);
    }
}
