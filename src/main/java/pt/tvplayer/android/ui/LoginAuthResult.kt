package pt.tvplayer.android.ui

import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.XtreamAuth

/**
 * Faz a chamada de auth Xtream com o utilizador e a password sem espacos nas pontas.
 */
internal fun loginAuthResult(server: String, username: String, password: String): AuthResult =
    XtreamAuth.authenticate(
        server,
        username.trim(),
        password.trim()
    )
