package app.feed;

import tv.dalneno.data.ApiEnvelope;

/**
 * Same type as ObjectEnvelopeType; either can be used.
 */
public final class ObjectEnvelopeTypeRef extends Q1.a<ApiEnvelope<Object>> {
}
