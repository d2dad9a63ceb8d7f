package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.data.XmlTvParser

/**
 * Parses the XMLTV [xml] string into a flat programme list and returns the parsed
 * programmes.
 */
internal suspend fun parseGlobalEpgPrograms(
    xml: String,
): List<EpgProgramme> {
    // Same parser as parseGlobalEpg, so both return identical programme lists.
    return XmlTvParser.parse(xml)
}
