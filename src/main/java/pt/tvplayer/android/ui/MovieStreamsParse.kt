/*
 * Turns streamsJson into VOD streams via XtreamContent.parseVodStreams when invoked.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.XtreamContent

class MovieStreamsParse(private val streamsJson: String) {
    suspend operator fun invoke() = XtreamContent.parseVodStreams(streamsJson)
}
