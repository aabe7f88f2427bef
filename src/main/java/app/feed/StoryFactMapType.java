/*
 * Gson type token carrying Map<Integer, StoryFact> for deserializing JSON objects.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

import tv.dalneno.mobile.StoryFact;

public final class StoryFactMapType extends TypeToken<Map<Integer, StoryFact>> {}
