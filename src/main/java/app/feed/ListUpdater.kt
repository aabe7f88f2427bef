package app.feed

import tv.dalneno.mobile.MainActivity

/**
 * Coroutine that refreshes the category list.
 */
class ListUpdater(private val app: MainActivity) {
    suspend fun run() {
        // On failure, categories keep their previous value and updateError is not refreshed.
        try {
            val c = app.dramasVM.getCategories(refreshListIfNeeded = DramaListRefresher(app)::run)
            app.categories = c
            app.updateError.refresh()
        } catch (e: Exception) { /* silent */ }
    }
}
