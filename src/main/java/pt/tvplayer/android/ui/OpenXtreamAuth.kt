package pt.tvplayer.android.ui

import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.XtreamAuth

/** Authenticates against the Xtream API and returns the resulting session. */
internal suspend fun authenticateXtream(base: String, user: String, pass: String): AuthResult =
    XtreamAuth.authenticate(base, user, pass)
