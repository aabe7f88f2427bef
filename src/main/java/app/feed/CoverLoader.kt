/*
 * Preloads covers for at most the first nine dramas of the drama page at 120×174 dp; any exception
 * is caught and ignored.
 */
package app.feed

import com.bumptech.glide.Glide
import tv.dalneno.data.Drama
import tv.dalneno.mobile.MainActivity

internal class CoverLoader(private val activity: MainActivity) {
    suspend fun load() {
        try {
            val envelope = activity.repository.getDramaPage()
            for (drama in (envelope.data ?: emptyList<Drama>()).take(9)) {
                Glide.with(activity).load(drama.coverUrl)
                    .override(activity.dp(60 * 2), activity.dp(87 * 2)).preload()
            }
        } catch (e: Exception) {
        }
    }

}
