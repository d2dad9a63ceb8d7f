/*
 * Turns cached M3U playlist text into a list of channels.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.M3uParser

suspend fun parseCachedM3u(cachedM3u: String): List<Channel> =
    M3uParser.parse(cachedM3u)
