/*
 * Gson type token carrying List<Object> for deserializing untyped JSON arrays.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class ObjectListType extends TypeToken<List<Object>> {
}
