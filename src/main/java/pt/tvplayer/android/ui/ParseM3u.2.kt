package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.M3uParser

/**
 * Analisa o texto M3U em canais.
 */
internal fun parseM3u(text: String): List<Channel> = M3uParser.parse(text)
