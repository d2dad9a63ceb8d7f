/*
 * Caches EPG XML under the username passed in, not the session username.
 */
package pt.tvplayer.android.ui

fun saveUserEpgCache(viewModel: TVPlayerViewModel, username: String, xml: String) {
    viewModel.repo.saveUserCachedEpg(username, xml)
}
