/*
 * Holds one episode as read from JSON by Gson: landscape and portrait URLs, a map of further URLs,
 * subtitle tracks and an optional burned-in subtitle language.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

/**
 * As in Drama, the all-default parameters give Gson a no-argument constructor, so missing keys
 * become empty strings, zero or empty collections rather than null.
 */
data class Episode(
    @field:SerializedName("asset_revision") val assetRevision: String = "",
    val id: Int = 0,
    @field:SerializedName("episode_number") val number: Int = 0,
    val title: String = "",
    @field:SerializedName("duration_seconds") val durationSeconds: Int = 0,
    @field:SerializedName("is_free") val isFree: Boolean = false,
    @field:SerializedName("video_url") val videoUrl: String = "",
    @field:SerializedName("video_url_portrait") val portraitVideoUrl: String = "",
    val orientation: String? = null,
    @field:SerializedName("video_urls") val videoUrls: Map<String, String> = emptyMap(),
    val subtitles: List<SubtitleTrack> = emptyList(),
    @field:SerializedName("updated_at") val updatedAt: String? = null,
    @field:SerializedName("burned_in_subtitle_language") val burnedInSubtitleLanguage: String? = null,
)
