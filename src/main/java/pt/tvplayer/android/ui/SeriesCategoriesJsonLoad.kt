/*
 * Loads the text of the Xtream "get_series_categories" URL built from base and the view model's
 * session username and password.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

class SeriesCategoriesJsonLoad(private val base: String, private val model: TVPlayerViewModel) {
    suspend operator fun invoke() = TextLoader.load(
        XtreamAuth.apiUrl(base, model.sessionUsername, model.sessionPassword, "get_series_categories")
    )
}
