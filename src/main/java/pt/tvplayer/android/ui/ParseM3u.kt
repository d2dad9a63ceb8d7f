/*
 * Passes the playlist text to M3uParser.parse and returns its channel list unchanged.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.M3uParser

internal suspend fun parseM3u(m3u: String): List<Channel> =
    M3uParser.parse(m3u)
