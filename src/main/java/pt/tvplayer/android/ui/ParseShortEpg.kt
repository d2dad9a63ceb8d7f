package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.network.XtreamEpg

/** Parses the short EPG JSON, keyed by the channel's tvg-id or, if that is blank, its id. */
fun parseShortEpg(json: String, channel: Channel): List<EpgProgramme> =
    XtreamEpg.parse(json, channel.tvgId.ifBlank { channel.id })
