package pt.tvplayer.android.ui

import pt.tvplayer.android.network.XtreamAuth

/**
 * Credentials are passed as given, untrimmed, unlike the profile-based helpers.
 */
private suspend fun authenticateXtream(base: String, user: String, pass: String) =
    XtreamAuth.authenticate(base, user, pass)
