package tv.dalneno.data

import json.JsonField

/**
 * Each field defaults to an empty string when not set.
 */
data class SubtitleTrack(
    @JsonField("language_code")
    val languageCode: String = "",
    val format: String = "",
    val url: String = "",
)
