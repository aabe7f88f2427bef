package app.feed

import tv.dalneno.mobile.MainActivity

/**
 * Failures from flushEvents are passed on to the caller.
 */
private suspend fun flushMobileApi(activity: MainActivity) {
    activity.mobileApi.flushEvents()
}
