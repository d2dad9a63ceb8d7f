/*
 * Orders episode items by season number only; same-season items compare equal.
 */
package pt.tvplayer.android.ui

import kotlin.comparisons.compareValues
import pt.tvplayer.android.data.EpisodeItem

class SeasonComparator : Comparator<EpisodeItem> {
  override fun compare(a: EpisodeItem, b: EpisodeItem): Int = compareValues(a.season, b.season)
}
