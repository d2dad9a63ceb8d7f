/*
 * Turns a fetched pair of texts into a category map and a channel list: payload.first holds the
 * categories and payload.second holds the streams.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.XtreamContent

internal suspend fun TVPlayerViewModel.parseLiveResult(
    payload: Pair<String, String>,
    base: String,
): Pair<Map<String, String>, List<Channel>> {
    val categories = XtreamContent.parseLiveCategories(payload.first)
    // Categories are parsed first because stream parsing takes the category map, along with base
    // and session credentials.
    val liveChannels = XtreamContent.parseLiveStreams(
        payload.second,
        categories,
        base,
        sessionUsername,
        sessionPassword,
    )
    return categories to liveChannels
}
