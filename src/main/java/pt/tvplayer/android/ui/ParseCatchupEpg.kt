package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.network.XtreamEpg

/**
 * Extrai programas XMLTV para catchup; usa o id do canal quando o tvgId esta vazio.
 */
internal fun parseCatchupEpg(raw: String, channel: Channel): List<EpgProgramme> {
    // ifBlank also treats a whitespace-only tvgId as missing and falls back to the channel id.
    val tvgId = channel.tvgId.ifBlank { channel.id }
    return XtreamEpg.parse(raw, tvgId)
}
