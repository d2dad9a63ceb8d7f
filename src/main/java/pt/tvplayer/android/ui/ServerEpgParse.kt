/*
 * Hands the XMLTV text in xml to XmlTvParser.parse when invoked.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.XmlTvParser

class ServerEpgParse(private val xml: String) {
    suspend operator fun invoke() = XmlTvParser.parse(xml)
}
