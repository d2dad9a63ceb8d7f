/*
 * Fetches one channel's full Xtream EPG as text from the URL built by XtreamAuth.channelEpgUrl;
 * nothing is caught here, and FullRawFetch runs it on Dispatchers.IO and turns any failure into an
 * error string.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/**
 * Session username and password are read from model on each invoke, not captured at construction.
 */
internal class FullEpgLoad(
    private val base: String,
    private val model: TVPlayerViewModel,
    private val channel: Channel,
) {
    /** GET JSON completo Xtream do canal. */
    suspend operator fun invoke(): String =
        TextLoader.load(
            XtreamAuth.channelEpgUrl(
                base,
                model.sessionUsername,
                model.sessionPassword,
                channel.streamId,
            ),
        )
}
