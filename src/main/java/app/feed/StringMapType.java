package app.feed;

import java.util.Map;

/**
 * Empty subclass whose generic superclass keeps Map<String, String> readable at runtime.
 */
public final class StringMapType extends Q1.a<Map<String, ? extends String>> {
}
