package pt.tvplayer.android.ui

import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/** Blocking: fetches the series JSON body. Run on a background thread. */
internal fun loadSeriesJson(auth: AuthResult, user: String, pass: String): String =
    TextLoader.load(XtreamAuth.apiUrl(auth.baseUrl, user, pass, "get_series"))
