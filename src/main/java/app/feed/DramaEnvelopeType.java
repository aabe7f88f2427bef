/*
 * Gives Gson the full generic type of an ApiEnvelope wrapping a Drama list.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.Drama;

public final class DramaEnvelopeType extends TypeToken<ApiEnvelope<List<? extends Drama>>> {
}
