package pt.tvplayer.android.ui

import pt.tvplayer.android.data.LocalRepository
import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.XtreamAuth

/**
 * Faz a chamada de auth Xtream usando o perfil guardado.
 */
internal fun authenticateSavedProfile(
    server: String,
    savedProfile: LocalRepository.LoginProfile
): AuthResult = XtreamAuth.authenticate(
    server,
    savedProfile.username.trim(),
    savedProfile.password.trim()
)
