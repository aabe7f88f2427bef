/*
 * Gson type token carrying List<? extends WatchProgress> for deserializing JSON arrays.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.mobile.WatchProgress;

public final class WatchProgressListType extends TypeToken<List<? extends WatchProgress>> {}
