/*
 * Fetches a short Xtream EPG for one channel as text; nothing is caught here, and ShortEpgRawFetch
 * runs it on Dispatchers.IO and maps any failure to null.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/**
 * The literal 12 is passed to XtreamAuth.shortEpgUrl after the stream id, and credentials are read
 * from model on each invoke.
 */
internal class ShortEpgLoad(
    private val base: String,
    private val model: TVPlayerViewModel,
    private val channel: Channel,
) {
    /** GET JSON curto Xtream. */
    suspend operator fun invoke(): String =
        TextLoader.load(
            XtreamAuth.shortEpgUrl(
                base,
                model.sessionUsername,
                model.sessionPassword,
                channel.streamId,
                12,
            ),
        )
}
