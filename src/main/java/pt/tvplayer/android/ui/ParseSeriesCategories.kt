/*
 * Parses a series-categories JSON body into a list by passing it unchanged to XtreamContent.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.SeriesCategory
import pt.tvplayer.android.network.XtreamContent

internal fun parseSeriesCategories(seriesCatsJson: String): List<SeriesCategory> =
    XtreamContent.parseSeriesCategories(seriesCatsJson)
