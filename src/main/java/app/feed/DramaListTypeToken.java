/*
 * Gives Gson the full generic type of a list of dramas to deserialize into.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.Drama;

public final class DramaListTypeToken extends TypeToken<List<? extends Drama>> {
}
