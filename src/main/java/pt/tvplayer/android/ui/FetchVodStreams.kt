/*
 * Downloads the raw VOD stream list text, using the session username and password to build the
 * get_vod_streams API URL.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

suspend fun fetchVodStreams(base: String, model: TVPlayerViewModel): String =
    TextLoader.load(
        XtreamAuth.apiUrl(
            base,
            model.sessionUsername,
            model.sessionPassword,
            "get_vod_streams"
        )
    )
