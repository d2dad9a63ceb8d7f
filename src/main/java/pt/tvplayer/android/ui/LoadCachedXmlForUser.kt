/*
 * Returns this user's cached guide text from repo, or null.
 */
package pt.tvplayer.android.ui

private suspend fun TVPlayerViewModel.loadCachedXml(username: String): String? {
  return repo.loadUserCachedEpg(username)
}
