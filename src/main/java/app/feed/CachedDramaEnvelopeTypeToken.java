/*
 * Captures ApiEnvelope<Drama> as a Gson TypeToken for generic parsing.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.Drama;

public final class CachedDramaEnvelopeTypeToken extends TypeToken<ApiEnvelope<Drama>> {
}
