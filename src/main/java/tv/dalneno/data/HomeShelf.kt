package tv.dalneno.data

import K1.b_2

/**
 * One recommendation shelf from [HomeData.recommendationShelves].
 *
 * Carries `title`/`title_zh` and `subtitle`/`subtitle_zh`; the display
 * helpers pick the Chinese form for "zh" when it is not blank.
 */
data class HomeShelf(
    val id: String = "",
    val title: String = "",
    @b_2("title_zh") val titleZh: String = "",
    val subtitle: String = "",
    @b_2("subtitle_zh") val subtitleZh: String = "",
    @b_2("snapshot_id") val snapshotId: String = "",
    val items: List<Drama> = emptyList(),
) {
    /** Chinese subtitle when the language is zh and it is not blank, else the default. */
    fun displaySubtitle(language: String): String =
        if (language == "zh" && subtitleZh.isNotBlank()) subtitleZh else subtitle

    /** Chinese title when the language is zh and it is not blank, else the default. */
    fun displayTitle(language: String): String =
        if (language == "zh" && titleZh.isNotBlank()) titleZh else title
}
