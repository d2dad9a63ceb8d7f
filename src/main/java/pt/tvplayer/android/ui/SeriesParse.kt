/*
 * Turns seriesJson into series entries via XtreamContent.parseSeries when invoked.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.XtreamContent

class SeriesParse(private val seriesJson: String) {
    suspend operator fun invoke() = XtreamContent.parseSeries(seriesJson)
}
