package app.feed

import tv.dalneno.data.HotCategory
import tv.dalneno.mobile.MainActivity

/**
 * CategoryListUpdater's work: stores the refreshed hot categories on the activity, then runs its
 * onCategoriesChanged, which adds the chips for any new category.
 */
internal fun updateCategories(activity: MainActivity, categories: List<HotCategory>) {
    // Assigned before onCategoriesChanged() so anything that call reads already sees the new list.
    activity.categories = categories
    activity.onCategoriesChanged()
}
