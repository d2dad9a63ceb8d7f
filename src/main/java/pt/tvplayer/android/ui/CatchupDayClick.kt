package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState

internal class CatchupDayClick(
    private val entry: Pair<Int, String>,
    private val vm: TVPlayerViewModel,
    private val selectedDayState: MutableState<Int>,
) : () -> Unit {
    /**
     * Does the same as CatchupDayFocus, so a click after focus repeats the selection.
     */
    override fun invoke() {
        selectedDayState.value = entry.first
        vm.setSelectedCatchupDayOffset(entry.first)
    }
}
