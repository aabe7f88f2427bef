/*
 * Gson type token carrying the full generic type ApiEnvelope<RankingsData> at runtime.
 */
package app.feed;

import com.google.gson.reflect.TypeToken;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.RankingsData;

public final class CachedRankingsEnvelopeType extends TypeToken<ApiEnvelope<RankingsData>> {
}
