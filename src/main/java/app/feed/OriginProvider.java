package app.feed;

import kotlin.jvm.functions.Function1;

/**
 * Gives the origin parameters (a Map) that every playback event of the media item at the given
 * index (an Integer) carries.
 */
public interface OriginProvider extends Function1 {
}
