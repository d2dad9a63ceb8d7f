/*
 * Trims surrounding whitespace from the EPG URL before loading its text.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader

fun loadUserEpgXml(epgUrl: String): String =
    TextLoader.load(epgUrl.trim())
