package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

/** Ordenacao por inicio usada em nextProgrammesAfter. */
internal class NextProgrammesAfterComparator : Comparator<EpgProgramme> {
    /**
     * Earliest start first; equal starts return 0 and keep their order under a stable sort.
     */
    override fun compare(a: EpgProgramme, b: EpgProgramme): Int =
        compareValues(a.startMillis, b.startMillis)
}
