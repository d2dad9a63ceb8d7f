/*
 * Returns the playlist text previously cached by the model's repository.
 */
package pt.tvplayer.android.ui

suspend fun loadCachedM3u(model: TVPlayerViewModel): String =
    model.repo.loadCachedPlaylist()
