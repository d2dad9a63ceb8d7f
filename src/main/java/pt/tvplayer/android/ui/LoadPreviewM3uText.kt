/*
 * Loads text from the URL as given; unlike loadUserEpgXml, it isn't trimmed.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader

fun loadPreviewM3uText(cleanUrl: String): String =
    TextLoader.load(cleanUrl)
