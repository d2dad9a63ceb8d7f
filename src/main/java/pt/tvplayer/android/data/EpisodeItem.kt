/*
 * One series episode keyed by season and episode number, with container extension defaulting to
 * mp4.
 */
package pt.tvplayer.android.data

data class EpisodeItem(
    val id: Int,
    val episodeNumber: Int,
    val season: Int,
    val title: String,
    val containerExtension: String = "mp4",
    val info: String = "",
    val directSource: String = ""
)
