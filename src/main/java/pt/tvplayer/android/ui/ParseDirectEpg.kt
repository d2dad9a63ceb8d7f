/*
 * Parses raw EPG text with XtreamEpg and the channel's tvgId, falling back to id when blank.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.network.XtreamEpg

fun parseDirectEpg(shortRaw: String, channel: Channel): List<EpgProgramme> =
    XtreamEpg.parse(shortRaw, channel.tvgId.ifBlank { channel.id })
