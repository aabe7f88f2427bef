package app.feed

import tv.dalneno.mobile.MainActivity

/**
 * Coroutine that refreshes the category list.
 */
class ListUpdater(private val app: MainActivity) {
    suspend fun run() {
        // On failure, categories keep their previous value and errorAction is not run.
        try {
            val c = app.repository.getCategories(onStale = DramaListRefresher(app)::run)
            app.categories = c
            app.errorAction()
        } catch (e: Exception) { /* silent */ }
    }
}
