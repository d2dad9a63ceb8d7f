/*
 * Turns the raw pair from loadSeriesPayload into parsed models, reading the first element as
 * categories and the second as series.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.SeriesCategory
import pt.tvplayer.android.data.SeriesItem
import pt.tvplayer.android.network.XtreamContent

fun parseSeriesPayload(payload: Pair<String, String>): Pair<List<SeriesCategory>, List<SeriesItem>> =
    XtreamContent.parseSeriesCategories(payload.first) to XtreamContent.parseSeries(payload.second)
