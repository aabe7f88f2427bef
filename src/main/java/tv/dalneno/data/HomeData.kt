package tv.dalneno.data

import K1.b_2

/**
 * Every field has a default, so a missing key gives an empty list, and missing rankings give null
 * rather than an empty object.
 */
data class HomeData(
    @b_2("featured_dramas") val featuredDramas: List<Drama> = emptyList(),
    @b_2("hot_categories") val hotCategories: List<HotCategory> = emptyList(),
    val rankings: RankingsData? = null,
    // Recommendation shelves; each shelf carries display titles for both languages.
    @b_2("recommendation_shelves") val recommendationShelves: List<HomeShelf> = emptyList(),
)
