/*
 * Stores programming XML as the cached EPG for the session user.
 */
package pt.tvplayer.android.ui

private suspend fun saveCurrentProgramming(model: TVPlayerViewModel, xml: String) = model.repo.saveUserCachedEpg(model.sessionUsername, xml)
