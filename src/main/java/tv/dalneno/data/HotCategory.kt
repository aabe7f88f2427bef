package tv.dalneno.data

import K1.b_2

/**
 * Missing fields read as 0 or empty, so a zero availableDramaCount can also mean the count was
 * absent.
 */
data class HotCategory(
    val id: Int = 0,
    val name: String = "",
    @b_2("available_drama_count") val availableDramaCount: Int = 0,
)
