package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/** Loads the channel's short EPG JSON with a limit of 500 entries. */
suspend fun fetchShortEpgJson(base: String, model: TVPlayerViewModel, channel: Channel): String =
    TextLoader.load(
        XtreamAuth.shortEpgUrl(base, model.sessionUsername, model.sessionPassword, channel.streamId, 500),
    )
