package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme

/**
 * Catchup a partir da cache XMLTV.
 */
internal fun catchupFromCache(
    vm: TVPlayerViewModel,
    channel: Channel,
    cachedXml: String
): List<EpgProgramme> = vm.catchupProgrammesFromCachedXml(channel, cachedXml)
