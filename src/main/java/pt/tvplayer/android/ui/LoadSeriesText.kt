/*
 * Downloads the full series list as raw text from the API URL built with the session credentials.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

suspend fun loadSeriesText(base: String, model: TVPlayerViewModel): String = TextLoader.load(
    XtreamAuth.apiUrl(base, model.sessionUsername, model.sessionPassword, "get_series")
)
