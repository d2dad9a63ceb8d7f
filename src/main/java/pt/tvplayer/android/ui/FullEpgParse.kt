package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.network.XtreamEpg

internal class FullEpgParse(
    private val fullRaw: String,
    private val channel: Channel,
) {
    /** Parse do EPG completo; usa o id do canal quando o tvg-id está vazio. */
    suspend operator fun invoke(): List<EpgProgramme> {
        // A blank or whitespace-only tvg-id falls back to the channel id as the EPG key.
        val epgKey = channel.tvgId.ifBlank { channel.id }
        return XtreamEpg.parse(fullRaw, epgKey)
    }
}
