package pt.tvplayer.android.ui

import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/**
 * Uses the base URL from the auth result, not the server originally entered.
 */
private suspend fun loadLiveCategoriesJson(auth: AuthResult, user: String, pass: String) =
    TextLoader.load(XtreamAuth.apiUrl(auth.baseUrl, user, pass, "get_live_categories"))
