package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader

/**
 * Fetch the raw XMLTV text from a global EPG URL.
 * Delegates to [TextLoader.load].
 */
internal suspend fun fetchGlobalEpgProgramsXml(url: String): String = TextLoader.load(url)
