/*
 * Gson type token keeping the rankings envelope's generic arguments past erasure.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.RankingsData;

public final class FetchedRankingsEnvelopeType extends TypeToken<ApiEnvelope<RankingsData>> {
}
