/*
 * Authenticates a saved login profile via XtreamAuth.authenticate after trimming whitespace from
 * username and password.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.LocalRepository
import pt.tvplayer.android.network.XtreamAuth

internal suspend fun authenticateLastProfile(server: String, profile: LocalRepository.LoginProfile) =
    XtreamAuth.authenticate(server, profile.username.trim(), profile.password.trim())
