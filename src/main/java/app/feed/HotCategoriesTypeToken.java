/*
 * Gives Gson the full generic type of an envelope wrapping a list of hot categories.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.HotCategory;

public final class HotCategoriesTypeToken extends TypeToken<ApiEnvelope<List<? extends HotCategory>>> {
}
