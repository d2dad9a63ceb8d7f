/*
 * Compares programmes by startMillis alone, so no other field affects the order.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

/**
 * Orders programmes by ascending start time.
 */
class ApplyDirectEpgWindowStartComparator : Comparator<EpgProgramme> {
    /**
     * Equal starts give zero, so a stable sort keeps ties in their input order.
     */
    override fun compare(a: EpgProgramme, b: EpgProgramme): Int =
        kotlin.comparisons.compareValues(
            a.startMillis,
            b.startMillis,
        )
}
