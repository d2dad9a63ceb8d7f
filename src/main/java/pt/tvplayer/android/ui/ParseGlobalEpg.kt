package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.data.XmlTvParser

/** Parses an XMLTV global EPG into a flat programme list. */
suspend fun parseGlobalEpg(xml: String): List<EpgProgramme> = XmlTvParser.parse(xml)
