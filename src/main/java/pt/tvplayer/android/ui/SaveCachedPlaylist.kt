/*
 * Hands the playlist text unchanged to the repository's saveCachedPlaylist.
 */
package pt.tvplayer.android.ui

internal suspend fun TVPlayerViewModel.saveCachedPlaylist(m3u: String) {
    repo.saveCachedPlaylist(m3u)
}
