/*
 * Gson type token that keeps the full generic type ApiEnvelope<List<? extends HotCategory>> so the
 * list can be deserialized.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.HotCategory;

public final class HotCategoryListToken extends TypeToken<ApiEnvelope<List<? extends HotCategory>>> {}
