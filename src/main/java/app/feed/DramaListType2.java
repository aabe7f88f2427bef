/*
 * Gson type token carrying List<? extends Drama> for deserializing JSON arrays.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.Drama;

public final class DramaListType2 extends TypeToken<List<? extends Drama>> {}
