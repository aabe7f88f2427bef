/*
 * Error code and message from an API reply, both defaulting to empty.
 */
package tv.dalneno.data

data class ApiError(
    val code: String = "",
    val message: String = "",
)
