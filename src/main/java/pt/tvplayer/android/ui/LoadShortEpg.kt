/*
 * Downloads a channel's short EPG text: builds the URL from base, the view model's session
 * credentials and the channel's stream id, then loads it through TextLoader.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

internal suspend fun loadShortEpg(base: String, model: TVPlayerViewModel, channel: Channel) =
    TextLoader.load(
        XtreamAuth.shortEpgUrl(
            base,
            model.sessionUsername,
            model.sessionPassword,
            channel.streamId,
            500
        )
    )
