/*
 * Loads the playlist text from config.m3uUrl through TextLoader and returns it unparsed.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader

internal suspend fun TVPlayerViewModel.loadM3uText(): String =
    TextLoader.load(config.m3uUrl)
