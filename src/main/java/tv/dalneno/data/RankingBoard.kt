/*
 * Ranking board holding its ranked items; mode defaults to supplemental when the JSON omits it.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class RankingBoard(
    val type: String = "",
    val mode: String = "supplemental",
    @SerializedName("ranked_count") val rankedCount: Int = 0,
    val items: List<RankingItem> = emptyList(),
)
