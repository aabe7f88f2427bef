/*
 * Holds one entry of a ranking board as read by Gson, with snake_case JSON keys mapped through
 * SerializedName and a default for every field.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class RankingItem(
    val drama: Drama = Drama(),
    val position: Int = 0,
    val rank: Int? = null,
    @SerializedName("entry_kind")
    val entryKind: String = "supplemental",
    @SerializedName("reason_code")
    val reasonCode: String = "",
    @SerializedName("selection_reason")
    val selectionReason: String = "",
    @SerializedName("rank_delta")
    val rankDelta: Int? = null,
    @SerializedName("is_new")
    val isNew: Boolean = false,
)
