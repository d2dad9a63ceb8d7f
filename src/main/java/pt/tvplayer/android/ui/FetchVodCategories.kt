/*
 * Downloads the raw VOD category text by building an API URL from the session's username and
 * password and the get_vod_categories action.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

suspend fun fetchVodCategories(base: String, model: TVPlayerViewModel): String =
    TextLoader.load(
        XtreamAuth.apiUrl(
            base,
            model.sessionUsername,
            model.sessionPassword,
            "get_vod_categories"
        )
    )
