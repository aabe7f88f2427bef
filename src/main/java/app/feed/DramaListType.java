/*
 * Gives Gson the full generic type of a list of Drama.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.Drama;

public final class DramaListType extends TypeToken<List<? extends Drama>> {
}
