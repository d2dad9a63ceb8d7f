/*
 * Orders guide programmes by start time in milliseconds, earliest first, for sorting lists.
 */
package pt.tvplayer.android.ui

import kotlin.comparisons.compareValues
import pt.tvplayer.android.data.EpgProgramme

class EpgStartComparator : Comparator<EpgProgramme> {
  override fun compare(a: EpgProgramme, b: EpgProgramme): Int = compareValues(a.startMillis, b.startMillis)
}
