/*
 * Parses a categories-then-streams text pair into VOD categories and items, keeping that same
 * order in the result.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.VodCategory
import pt.tvplayer.android.data.VodItem
import pt.tvplayer.android.network.XtreamContent

suspend fun parseVodPayload(payload: Pair<String, String>): Pair<List<VodCategory>, List<VodItem>> =
    XtreamContent.parseVodCategories(payload.first) to XtreamContent.parseVodStreams(payload.second)
