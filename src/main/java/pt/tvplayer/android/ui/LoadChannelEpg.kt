/*
 * Builds the channel EPG URL from the view model's session username and password and the channel's
 * stream id, then returns the text TextLoader loads from it.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

fun loadChannelEpg(base: String, viewModel: TVPlayerViewModel, channel: Channel): String =
    TextLoader.load(
        XtreamAuth.channelEpgUrl(
            base,
            viewModel.sessionUsername,
            viewModel.sessionPassword,
            channel.streamId,
        ),
    )
