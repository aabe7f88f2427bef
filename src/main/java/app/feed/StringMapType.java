/*
 * Gives Gson the full generic type of a String-to-String map.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class StringMapType extends TypeToken<Map<String, ? extends String>> {
}
