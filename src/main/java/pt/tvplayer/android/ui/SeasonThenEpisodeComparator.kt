/*
 * Orders episode items by the given comparator, breaking ties by episode number.
 */
package pt.tvplayer.android.ui

import kotlin.comparisons.compareValues
import pt.tvplayer.android.data.EpisodeItem

class SeasonThenEpisodeComparator(private val comparator: Comparator<EpisodeItem>) : Comparator<EpisodeItem> {
  override fun compare(a: EpisodeItem, b: EpisodeItem): Int {
    val bySeason = comparator.compare(a, b)
    // Episode number is consulted only when the wrapped comparator reports equality.
    if (bySeason != 0) return bySeason
    return compareValues(a.episodeNumber, b.episodeNumber)
  }
}
