/*
 * Gson-mapped subtitle track whose language code, format and URL default to empty.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class SubtitleTrack(
    @SerializedName("language_code")
    val languageCode: String = "",
    val format: String = "",
    val url: String = "",
)
