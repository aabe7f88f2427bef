package app.feed;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.RankingsData;

/**
 * The type argument is kept in the class signature, where reflection can read it despite erasure.
 */
public final class RankingsEnvelopeType extends Q1.a<ApiEnvelope<RankingsData>> {
}
