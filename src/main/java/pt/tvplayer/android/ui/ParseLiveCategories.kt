package pt.tvplayer.android.ui

import pt.tvplayer.android.network.XtreamContent

/** Live categories. */
internal fun parseLiveCategories(liveCatsJson: String): Map<String, String> =
    XtreamContent.parseLiveCategories(liveCatsJson)
