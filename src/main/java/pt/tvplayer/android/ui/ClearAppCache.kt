package pt.tvplayer.android.ui

import android.app.Application

/**
 * Clears the repository's content cache and then deletes the app's cache directory.
 * Returns whether the directory deletion succeeded.
 */
internal suspend fun TVPlayerViewModel.clearAppCache(): Boolean {
    // If this throws, the cache directory is not deleted.
    repo.clearContentCache()
    // The result covers only this step; deleteRecursively also removes the directory itself and
    // returns false if any entry could not be deleted.
    return getApplication<Application>().cacheDir.deleteRecursively()
}
