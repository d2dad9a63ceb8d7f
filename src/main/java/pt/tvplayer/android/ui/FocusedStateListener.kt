/*
 * Copies a composable's focus state into a Boolean MutableState so the UI can react to focus
 * changes.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

private class FocusedStateListener(
    private val focused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        focused.value = state.isFocused
    }
}
