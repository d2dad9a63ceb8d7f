/*
 * Downloads raw series-category text from the API URL built from the base address and session
 * credentials.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

suspend fun loadSeriesCategoriesText(base: String, model: TVPlayerViewModel): String = TextLoader.load(
    XtreamAuth.apiUrl(base, model.sessionUsername, model.sessionPassword, "get_series_categories")
)
