/*
 * Generic API reply wrapper; each field has a default when absent.
 */
package tv.dalneno.data

data class ApiEnvelope<T>(
    val success: Boolean = false,
    val data: T? = null,
    val meta: PageMeta? = null,
    val error: ApiError? = null,
)
