package tv.dalneno.data

import K1.b_2

/**
 * With no keys present this describes a single page of 20: page 1, lastPage 1, total 0.
 */
data class PageMeta(
    val page: Int = 1,
    @b_2("per_page") val perPage: Int = 20,
    val total: Int = 0,
    @b_2("last_page") val lastPage: Int = 1,
)
