package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

/** Ordenacao por inicio usada em mergeEpg. */
internal class MergeEpgComparator : Comparator<EpgProgramme> {
    /**
     * Compares start times instead of subtracting them, so no overflow; equal starts return 0.
     */
    override fun compare(a: EpgProgramme, b: EpgProgramme): Int =
        compareValues(a.startMillis, b.startMillis)
}
