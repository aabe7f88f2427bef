/*
 * Label reference by id, name and code, each defaulting to zero or empty.
 */
package tv.dalneno.data

data class LabelRef(
    val id: Int = 0,
    val name: String = "",
    val code: String = "",
)
