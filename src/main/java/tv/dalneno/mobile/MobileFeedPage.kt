/*
 * Holds one feed page of dramas; every field has a default, so an empty page needs no arguments.
 */
package tv.dalneno.mobile

import tv.dalneno.data.Drama

data class MobileFeedPage(
    val items: List<Drama> = emptyList(),
    val cursor: String? = null,
    val sessionId: String = "",
    val exhausted: Boolean = false,
    val relaxedExposureIds: List<Int> = emptyList(),
    val requestId: String = ""
)
