/*
 * Captures ApiEnvelope<List<? extends Drama>> in its superclass signature, so Gson can read the
 * full generic type.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.Drama;

public final class CachedDramaListEnvelopeTypeToken extends TypeToken<ApiEnvelope<List<? extends Drama>>> {
}
