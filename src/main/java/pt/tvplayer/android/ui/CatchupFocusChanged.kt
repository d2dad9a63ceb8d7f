/*
 * Copies each focus event into a boolean state, so anything reading that state redraws when focus
 * is gained or lost.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class CatchupFocusChanged(
    private val focusedState: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        focusedState.value = focusState.isFocused
    }
}
