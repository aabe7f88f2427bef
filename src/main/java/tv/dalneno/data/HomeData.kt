package tv.dalneno.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so a missing key gives an empty list, and missing rankings give null
 * rather than an empty object.
 */
data class HomeData(
    @SerializedName("featured_dramas") val featuredDramas: List<Drama> = emptyList(),
    @SerializedName("hot_categories") val hotCategories: List<HotCategory> = emptyList(),
    val rankings: RankingsData? = null,
    // Recommendation shelves; each shelf carries display titles for both languages.
    @SerializedName("recommendation_shelves") val recommendationShelves: List<HomeShelf> = emptyList(),
)
