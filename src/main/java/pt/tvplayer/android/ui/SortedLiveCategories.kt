/*
 * Parses live categories JSON, returning its values deduplicated, then sorted in natural order.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.XtreamContent

private suspend fun sortedLiveCategories(json: String) =
    XtreamContent.parseLiveCategories(json).values.distinct().sorted()
