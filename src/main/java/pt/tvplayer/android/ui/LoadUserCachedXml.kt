package pt.tvplayer.android.ui

/**
 * Extension on [TVPlayerViewModel].
 *
 * Loads the cached EPG XMLTV stored for [sessionUsername] and returns it.
 */
suspend fun TVPlayerViewModel.loadUserCachedXml(): String? = repo.loadUserCachedEpg(sessionUsername)
