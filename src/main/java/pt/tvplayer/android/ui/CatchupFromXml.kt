package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme

/** Parse síncrono de catch-up a partir do XML cacheado. */
private class CatchupFromXml(
    private val model: TVPlayerViewModel,
    private val channel: Channel,
    private val cachedXml: String,
) {
    /** Programas passados com catch-up deste canal, a partir do XML cacheado do utilizador. */
    suspend operator fun invoke(): List<EpgProgramme> = model.catchupProgrammesFromCachedXml(channel, cachedXml)
}
