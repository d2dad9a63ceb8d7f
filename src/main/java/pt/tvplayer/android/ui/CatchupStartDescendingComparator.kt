/*
 * Orders programmes latest start first by swapping the arguments: a=100, b=200 gives a positive
 * result, so 200 sorts first.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

class CatchupStartDescendingComparator : Comparator<EpgProgramme> {
    override fun compare(a: EpgProgramme, b: EpgProgramme): Int =
        kotlin.comparisons.compareValues(
            b.startMillis,
            a.startMillis,
        )
}
