package pt.tvplayer.android.ui

import pt.tvplayer.android.data.VodItem
import pt.tvplayer.android.network.XtreamContent

/** VOD streams. */
internal fun parseMovies(vodJson: String): List<VodItem> =
    XtreamContent.parseVodStreams(vodJson)
