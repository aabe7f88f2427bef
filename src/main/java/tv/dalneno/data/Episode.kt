package tv.dalneno.data

import K1.b_2

/**
 * Every property has a default, so Episode() is valid. videoUrl and portraitVideoUrl default to
 * empty strings rather than null, and sit beside a separate videoUrls map.
 */
data class Episode(
    @field:b_2("asset_revision") val assetRevision: String = "",
    val id: Int = 0,
    @field:b_2("episode_number") val number: Int = 0,
    val title: String = "",
    @field:b_2("duration_seconds") val durationSeconds: Int = 0,
    @field:b_2("is_free") val isFree: Boolean = false,
    @field:b_2("video_url") val videoUrl: String = "",
    @field:b_2("video_url_portrait") val portraitVideoUrl: String = "",
    val orientation: String? = null,
    @field:b_2("video_urls") val videoUrls: Map<String, String> = emptyMap(),
    val subtitles: List<SubtitleTrack> = emptyList(),
    @field:b_2("updated_at") val updatedAt: String? = null,
    @field:b_2("burned_in_subtitle_language") val burnedInSubtitleLanguage: String? = null,
)
