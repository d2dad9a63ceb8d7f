package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

/** Ordenacao decrescente por inicio do programa usada em openCatchup. */
internal class OpenCatchupDescendingComparator : Comparator<EpgProgramme> {
    /**
     * Arguments are swapped (b before a), so the most recent start comes first.
     */
    override fun compare(a: EpgProgramme, b: EpgProgramme): Int =
        compareValues(b.startMillis, a.startMillis)
}
