package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpisodeItem
import pt.tvplayer.android.network.XtreamContent

/** Extracts the episode list from a raw series-info JSON payload. */
internal suspend fun parseSeriesEpisodes(json: String): List<EpisodeItem> = XtreamContent.parseEpisodes(json)
