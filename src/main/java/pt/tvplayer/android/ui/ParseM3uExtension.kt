/*
 * Turns M3U playlist text into channels by delegating to M3uParser.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.M3uParser

private suspend fun TVPlayerViewModel.parseM3u(playlist: String): List<Channel> {
  return M3uParser.parse(playlist)
}
