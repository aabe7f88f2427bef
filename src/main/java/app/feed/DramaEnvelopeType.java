package app.feed;

import java.util.List;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.Drama;

/**
 * Empty subclass whose generic superclass keeps ApiEnvelope<List<Drama>> readable at runtime.
 */
public final class DramaEnvelopeType extends Q1.a<ApiEnvelope<List<? extends Drama>>> {
}
