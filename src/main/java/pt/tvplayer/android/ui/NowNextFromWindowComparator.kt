package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

/**
 * Ordenacao dos programas numa janela de EPG por hora de inicio, usada em
 * nowNextFromWindow para extrair now/next.
 */
internal class NowNextFromWindowComparator : Comparator<EpgProgramme> {
    /**
     * Earliest start first, so the current programme comes before the next one.
     */
    override fun compare(a: EpgProgramme, b: EpgProgramme): Int =
        compareValues(a.startMillis, b.startMillis)
}
