/*
 * Suspends while the activity's mobile API flushes its events.
 */
package app.feed

import tv.dalneno.mobile.MainActivity

internal suspend fun flushMobileApi(activity: MainActivity) {
    activity.mobileApi.flushEvents()
}
