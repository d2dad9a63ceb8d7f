/*
 * Renders one catch-up day of a lazy list as a FocusTile. The tile is marked selected when its
 * offset matches the shared state.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DayItemContent(
    private val items: List<Pair<Int, String>>,
    private val vm: TVPlayerViewModel,
    private val selectedDayState: MutableState<Int>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        val selected = selectedDayState.value == entry.first
        // Callbacks are remembered per entry and view model, so recompositions reuse the same
        // instances instead of rebuilding them.
        val onDayFocus = remember(entry, vm) {
            CatchupDayFocus(entry, vm, selectedDayState)
        }
        val onDayClick = remember(entry, vm) {
            CatchupDayClick(entry, vm, selectedDayState)
        }

        FocusTile(
            label = entry.second,
            selected = selected,
            onFocus = onDayFocus,
            onClick = onDayClick,
        )
    }
}
