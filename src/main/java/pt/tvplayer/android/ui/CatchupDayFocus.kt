/*
 * Focusing a day entry selects it: its offset, the pair's first value, goes to the shared
 * selection state and to the view model.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState

internal class CatchupDayFocus(
    private val entry: Pair<Int, String>,
    private val vm: TVPlayerViewModel,
    private val selectedDayState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedDayState.value = entry.first
        vm.setSelectedCatchupDayOffset(entry.first)
    }
}
