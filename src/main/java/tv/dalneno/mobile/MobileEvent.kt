/*
 * Holds one typed event and its payload, defaulting to a random UUID and the current time.
 */
package tv.dalneno.mobile

import java.util.UUID

data class MobileEvent(
    val id: String = UUID.randomUUID().toString(),
    val type: String,
    val at: Long = System.currentTimeMillis(),
    val historyEpoch: Long,
    val preferenceEpoch: Long,
    val data: Map<String, Any?>
)
