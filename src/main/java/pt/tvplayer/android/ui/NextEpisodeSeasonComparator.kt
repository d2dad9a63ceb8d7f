/*
 * Orders episode items by season number alone; episodes within one season compare equal.
 */
package pt.tvplayer.android.ui

import kotlin.comparisons.compareValues
import pt.tvplayer.android.data.EpisodeItem

class NextEpisodeSeasonComparator : Comparator<EpisodeItem> {
  override fun compare(a: EpisodeItem, b: EpisodeItem): Int = compareValues(a.season, b.season)
}
