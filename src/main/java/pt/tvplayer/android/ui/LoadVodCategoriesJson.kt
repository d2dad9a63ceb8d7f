package pt.tvplayer.android.ui

import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/** Blocking: fetches the VOD-categories JSON body. Run on a background thread. */
internal fun loadVodCategoriesJson(auth: AuthResult, user: String, pass: String): String =
    TextLoader.load(XtreamAuth.apiUrl(auth.baseUrl, user, pass, "get_vod_categories"))
