package pt.tvplayer.android.ui

import pt.tvplayer.android.data.VodCategory
import pt.tvplayer.android.network.XtreamContent

/** VOD categories. */
internal fun parseMovieCategories(vodCatsJson: String): List<VodCategory> =
    XtreamContent.parseVodCategories(vodCatsJson)
