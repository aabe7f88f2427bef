package app.feed;

import tv.dalneno.data.Episode;

/**
 * Per-episode preference keys. The key is the episode id alone, so it survives asset revisions.
 */
public final class EpisodeKeys {
    private EpisodeKeys() {
    }

    public static String keyOf(Episode episode) {
        return String.valueOf(episode.getId());
    }
}
