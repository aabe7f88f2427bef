/*
 * Captures ApiEnvelope<Drama> as a reflective type for Gson deserialisation.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.Drama;

public final class FetchedDramaEnvelopeTypeToken extends TypeToken<ApiEnvelope<Drama>> {
}
