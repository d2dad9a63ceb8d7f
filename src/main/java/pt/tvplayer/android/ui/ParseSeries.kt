/*
 * Parses a series JSON body by passing it unchanged to XtreamContent.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.SeriesItem
import pt.tvplayer.android.network.XtreamContent

internal fun parseSeries(seriesJson: String): List<SeriesItem> =
    XtreamContent.parseSeries(seriesJson)
