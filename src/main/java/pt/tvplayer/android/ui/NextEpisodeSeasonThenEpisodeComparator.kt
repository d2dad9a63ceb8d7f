/*
 * Orders episode items by the supplied comparator first and by episode number only on ties.
 */
package pt.tvplayer.android.ui

import kotlin.comparisons.compareValues
import pt.tvplayer.android.data.EpisodeItem

class NextEpisodeSeasonThenEpisodeComparator(private val comparator: Comparator<EpisodeItem>) : Comparator<EpisodeItem> {
  override fun compare(a: EpisodeItem, b: EpisodeItem): Int {
    val bySeason = comparator.compare(a, b)
    // A non-zero result from the wrapped comparator wins, so episode numbers only decide ties.
    if (bySeason != 0) return bySeason
    return compareValues(a.episodeNumber, b.episodeNumber)
  }
}
