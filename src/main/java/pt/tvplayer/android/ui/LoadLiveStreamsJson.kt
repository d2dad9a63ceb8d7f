package pt.tvplayer.android.ui

import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/** Blocking: fetches the live-streams JSON body. Run on a background thread. */
internal fun loadLiveStreamsJson(auth: AuthResult, user: String, pass: String): String =
    TextLoader.load(XtreamAuth.apiUrl(auth.baseUrl, user, pass, "get_live_streams"))
