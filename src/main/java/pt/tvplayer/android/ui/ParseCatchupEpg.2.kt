package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.XtreamEpg

/**
 * Uses the channel's tvgId, falling back to its id when tvgId is empty or whitespace.
 */
private suspend fun parseCatchupEpg(shortRaw: String, channel: Channel) =
    XtreamEpg.parse(shortRaw, channel.tvgId.ifBlank { channel.id })
