package tv.dalneno.data

import json.JsonField

/**
 * An empty boards map means the snapshot carries no boards at all.
 */
data class RankingsData(
    @JsonField("snapshot_id")
    val snapshotId: String = "",
    @JsonField("strategy_version")
    val strategyVersion: String = "",
    @JsonField("generated_at")
    val generatedAt: String = "",
    val scope: String = "global_catalog",
    val stale: Boolean = false,
    val boards: Map<String, RankingBoard> = emptyMap(),
)
