package app.feed

import tv.dalneno.mobile.MainActivity

/**
 * Coroutine that refreshes the category list.
 */
class ListUpdater(private val app: MainActivity) {
    suspend fun run() {
        // On failure, categories keep their previous value and onCategoriesChanged is not run.
        try {
            app.categories = app.repository.getCategories(onStale = CategoryListRefresher(app)::run)
            app.onCategoriesChanged()
        } catch (e: Exception) { /* silent */ }
    }
}
