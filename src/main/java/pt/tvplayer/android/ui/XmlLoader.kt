/*
 * Fetches a URL's text through TextLoader and returns it as the XML string.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader

suspend fun loadXml(url: String): String = TextLoader.load(url)
