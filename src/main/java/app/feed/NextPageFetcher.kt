/*
 * Requests the page after activity.currentPage without advancing currentPage itself.
 */
package app.feed

import tv.dalneno.mobile.MainActivity

internal class NextPageFetcher(private val activity: MainActivity) {
    suspend fun fetch() = activity.repository.getDramaPage(activity.currentPage + 1)

}
