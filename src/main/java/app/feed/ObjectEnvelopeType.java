package app.feed;

import tv.dalneno.data.ApiEnvelope;

/**
 * The type argument is kept in the class signature, where reflection can read it despite erasure.
 */
public final class ObjectEnvelopeType extends Q1.a<ApiEnvelope<Object>> {
}
