package pt.tvplayer.android.ui

import pt.tvplayer.android.data.SeriesItem
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/** Loads a series' raw series-info JSON payload from the Xtream API. */
internal suspend fun openSeriesJson(base: String, model: TVPlayerViewModel, series: SeriesItem): String =
    TextLoader.load(
        XtreamAuth.seriesInfoUrl(base, model.sessionUsername, model.sessionPassword, series.id),
    )
