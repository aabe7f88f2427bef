/*
 * Gson type token carrying ApiEnvelope<Object> as a full generic type at runtime.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import tv.dalneno.data.ApiEnvelope;

public final class ObjectEnvelopeTypeRef extends TypeToken<ApiEnvelope<Object>> {
}
