package app.feed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.dalneno.data.HotCategory
import tv.dalneno.mobile.MainActivity

/**
 * Coroutine that applies an updated list on the main thread.
 */
class CategoryListRefresher(private val app: MainActivity) {
    suspend fun run(categories: List<HotCategory>) {
        // The list is applied on Main whatever dispatcher the caller uses.
        withContext(Dispatchers.Main) {
            updateCategories(app, categories)
        }
    }
}
