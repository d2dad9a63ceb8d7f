/*
 * Focus-change callback that copies whether the element is focused into a mutable Compose state.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class VodCategoryFocusListener(private val focused: MutableState<Boolean>) : (FocusState) -> Unit {
    override fun invoke(fs: FocusState) {
        focused.value = fs.isFocused
    }
}
