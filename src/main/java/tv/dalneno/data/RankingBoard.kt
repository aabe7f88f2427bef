package tv.dalneno.data

import K1.b_2

/**
 * A board without a mode gets "supplemental". rankedCount is read on its own and is not checked
 * against items.size.
 */
data class RankingBoard(
    val type: String = "",
    val mode: String = "supplemental",
    @b_2("ranked_count") val rankedCount: Int = 0,
    val items: List<RankingItem> = emptyList(),
)
