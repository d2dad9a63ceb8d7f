/*
 * Authenticates a saved login profile through XtreamAuth.authenticateFast, trimming surrounding
 * whitespace from username and password first.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.LocalRepository
import pt.tvplayer.android.network.XtreamAuth

internal suspend fun authenticateLastFast(preferredServer: String, profile: LocalRepository.LoginProfile) =
    XtreamAuth.authenticateFast(preferredServer, profile.username.trim(), profile.password.trim())
