/*
 * Holds one drama as read from JSON by Gson, with counters, episode totals, label references and
 * its episodes. Each nested Episode uses the same field-level name mapping.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class Drama(
    val id: Int = 0,
    val title: String = "",
    val slug: String = "",
    @field:SerializedName("family_id") val familyId: Int = 0,
    @field:SerializedName("completion_status") val completionStatus: String = "unknown",
    @field:SerializedName("cover_url") val coverUrl: String? = null,
    val description: String? = null,
    val tags: List<String> = emptyList(),
    @field:SerializedName("like_count") val likeCount: Long = 0,
    @field:SerializedName("favorite_count") val favoriteCount: Long = 0,
    @field:SerializedName("view_count") val viewCount: Long = 0,
    @field:SerializedName("is_recommended") val recommended: Boolean = false,
    @field:SerializedName("total_episodes") val totalEpisodes: Int = 0,
    @field:SerializedName("available_episode_count") val availableEpisodes: Int = 0,
    val platform: LabelRef? = null,
    val type: LabelRef? = null,
    val orientation: String? = null,
    @field:SerializedName("updated_at") val updatedAt: String? = null,
    @field:SerializedName("first_episode") val firstEpisode: Episode? = null,
    @field:SerializedName("playback_valid_until") val playbackValidUntil: Long = 0,
    val episodes: List<Episode> = emptyList(),
)
