package tv.dalneno.data

import json.JsonField

/**
 * rank and rankDelta are nullable, so a missing value stays distinct from zero.
 */
data class RankingItem(
    val drama: Drama = Drama(),
    val position: Int = 0,
    val rank: Int? = null,
    @JsonField("entry_kind")
    val entryKind: String = "supplemental",
    @JsonField("reason_code")
    val reasonCode: String = "",
    @JsonField("selection_reason")
    val selectionReason: String = "",
    @JsonField("rank_delta")
    val rankDelta: Int? = null,
    @JsonField("is_new")
    val isNew: Boolean = false,
)
