/*
 * Orders programmes by ascending startMillis, and two programmes that start together compare as
 * equal.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

class CatchupFromCachedXmlStartComparator1 : Comparator<EpgProgramme> {
    override fun compare(a: EpgProgramme, b: EpgProgramme): Int =
        kotlin.comparisons.compareValues(
            a.startMillis,
            b.startMillis,
        )
}
