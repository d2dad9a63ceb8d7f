package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.data.XmlTvParser

/** Parses a cached EPG XMLTV into a flat programme list. */
internal suspend fun parseCachedEpg(cachedXml: String): List<EpgProgramme> = XmlTvParser.parse(cachedXml)
