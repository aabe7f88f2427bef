/*
 * Pagination metadata; absent fields default to page 1 of 1, 20 per page.
 */
package tv.dalneno.data

import com.google.gson.annotations.SerializedName

data class PageMeta(
    val page: Int = 1,
    @SerializedName("per_page") val perPage: Int = 20,
    val total: Int = 0,
    @SerializedName("last_page") val lastPage: Int = 1,
)
