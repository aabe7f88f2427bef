/*
 * Gson-mapped hot category; absent JSON fields fall back to zero or empty.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class HotCategory(
    val id: Int = 0,
    val name: String = "",
    @SerializedName("available_drama_count") val availableDramaCount: Int = 0,
)
