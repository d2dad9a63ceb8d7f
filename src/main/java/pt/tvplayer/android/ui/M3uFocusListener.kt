/*
 * Copies each focus change into the shared flag, which is true only while the element holds focus.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class M3uFocusListener(
    private val focused: MutableState<Boolean>
) : (FocusState) -> Unit {
    override fun invoke(it: FocusState) {
        focused.value = it.isFocused
    }
}
