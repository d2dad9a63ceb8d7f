/*
 * Orders programmes by ascending startMillis; equal starts return zero, so stable sorts keep their
 * order.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme
import kotlin.comparisons.compareValues

class TVPlayerViewModelStartComparator : Comparator<EpgProgramme> {
    override fun compare(
        a: EpgProgramme,
        b: EpgProgramme
    ): Int = compareValues(a.startMillis, b.startMillis)
}
