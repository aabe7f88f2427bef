package tv.dalneno.data

import com.google.gson.annotations.SerializedName

/**
 * One recommendation shelf from [HomeData.recommendationShelves].
 *
 * Carries `title`/`title_zh` and `subtitle`/`subtitle_zh`; the display
 * helpers pick the Chinese form for "zh" when it is not blank.
 */
data class HomeShelf(
    val id: String = "",
    val title: String = "",
    @SerializedName("title_zh") val titleZh: String = "",
    val subtitle: String = "",
    @SerializedName("subtitle_zh") val subtitleZh: String = "",
    @SerializedName("snapshot_id") val snapshotId: String = "",
    val items: List<Drama> = emptyList(),
) {
    /** Chinese subtitle when the language is zh and it is not blank, else the default. */
    fun displaySubtitle(language: String): String =
        if (language == "zh" && subtitleZh.isNotBlank()) subtitleZh else subtitle

    /** Chinese title when the language is zh and it is not blank, else the default. */
    fun displayTitle(language: String): String =
        if (language == "zh" && titleZh.isNotBlank()) titleZh else title
}
