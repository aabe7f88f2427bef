/*
 * Gson type token for ApiEnvelope<Object>, keeping the envelope's generic type at runtime.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import tv.dalneno.data.ApiEnvelope;

public final class ObjectEnvelopeType extends TypeToken<ApiEnvelope<Object>> {
}
