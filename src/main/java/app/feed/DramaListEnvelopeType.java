/*
 * Gson type token for ApiEnvelope of a list of Drama or any subtype of Drama.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.Drama;

public final class DramaListEnvelopeType extends TypeToken<ApiEnvelope<List<? extends Drama>>> {
}
