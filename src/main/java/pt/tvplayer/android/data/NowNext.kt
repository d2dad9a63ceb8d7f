/*
 * Pairs the current and following guide entries; either may be null when absent.
 */
package pt.tvplayer.android.data

data class NowNext(
    val now: EpgProgramme? = null,
    val next: EpgProgramme? = null
)
