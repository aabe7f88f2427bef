package tv.dalneno.data

import K1.b_2

/**
 * Every property has a default, so Drama() builds a complete value: ids and counts are 0, lists
 * are empty, optional fields are null, and completionStatus is "unknown" rather than empty.
 * totalEpisodes and availableEpisodes are kept as separate counts.
 */
data class Drama(
    val id: Int = 0,
    val title: String = "",
    val slug: String = "",
    @field:b_2("family_id") val familyId: Int = 0,
    @field:b_2("completion_status") val completionStatus: String = "unknown",
    @field:b_2("cover_url") val coverUrl: String? = null,
    val description: String? = null,
    val tags: List<String> = emptyList(),
    @field:b_2("like_count") val likeCount: Long = 0,
    @field:b_2("favorite_count") val favoriteCount: Long = 0,
    @field:b_2("view_count") val viewCount: Long = 0,
    @field:b_2("is_recommended") val recommended: Boolean = false,
    @field:b_2("total_episodes") val totalEpisodes: Int = 0,
    @field:b_2("available_episode_count") val availableEpisodes: Int = 0,
    val platform: LabelRef? = null,
    val type: LabelRef? = null,
    val orientation: String? = null,
    @field:b_2("updated_at") val updatedAt: String? = null,
    @field:b_2("first_episode") val firstEpisode: Episode? = null,
    @field:b_2("playback_valid_until") val playbackValidUntil: Long = 0,
    val episodes: List<Episode> = emptyList(),
)
