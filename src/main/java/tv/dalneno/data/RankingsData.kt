/*
 * Describes one rankings snapshot read by Gson: identifiers, generation metadata, a staleness
 * flag, and boards keyed by name.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class RankingsData(
    @SerializedName("snapshot_id")
    val snapshotId: String = "",
    @SerializedName("strategy_version")
    val strategyVersion: String = "",
    @SerializedName("generated_at")
    val generatedAt: String = "",
    val scope: String = "global_catalog",
    val stale: Boolean = false,
    val boards: Map<String, RankingBoard> = emptyMap(),
)
