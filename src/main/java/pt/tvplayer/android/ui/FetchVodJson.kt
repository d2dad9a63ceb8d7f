package pt.tvplayer.android.ui

import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/** Loads the VOD stream list for the given account. */
suspend fun fetchVodJson(auth: AuthResult, username: String, password: String): String =
    TextLoader.load(XtreamAuth.apiUrl(auth.baseUrl, username, password, "get_vod_streams"))
