/*
 * Immutable value describing what is playing: a drama, an optional episode, a position and whether
 * playback is running. Equality and the hash cover all four fields.
 */
package app.feed;

import java.util.Objects;

import tv.dalneno.data.Drama;
import tv.dalneno.data.Episode;

public final class PlaybackSession {
    public final Drama drama;
    public final Episode episode;
    public final boolean playing;
    public final long position;

    /**
     * The constructor takes position before playing, the reverse of the field and toString order.
     */
    public PlaybackSession(Drama drama, Episode episode, long position, boolean playing) {
        this.drama = drama;
        this.episode = episode;
        this.position = position;
        this.playing = playing;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackSession)) {
            return false;
        }
        PlaybackSession other = (PlaybackSession) obj;
        if (!Objects.equals(this.drama, other.drama) || !Objects.equals(this.episode, other.episode) || this.position != other.position || this.playing != other.playing) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int episodeHash;
        int hash = this.drama.hashCode() * 31;
        Episode currentEpisode = this.episode;
        // A null episode contributes 0 to the hash, matching Objects.equals, which treats two
        // nulls as equal.
        if (currentEpisode == null) {
            episodeHash = 0;
        } else {
            episodeHash = currentEpisode.hashCode();
        }
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false, folded in with
        // the usual multiply-by-31 chaining.
        return ((((hash + episodeHash) * 31) + Long.hashCode(this.position)) * 31) + (this.playing ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Session(drama=" + this.drama + ", episode=" + this.episode + ", position=" + this.position + ", playing=" + this.playing + ")";
    }
}
