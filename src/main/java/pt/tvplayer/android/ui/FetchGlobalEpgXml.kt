package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader

/**
 * Fetch the raw XMLTV text from a global EPG URL.
 */
suspend fun fetchGlobalEpgXml(url: String): String = TextLoader.load(url)
