/*
 * Handles a confirm key on a guide category: on key down of D-pad centre, Enter or numpad Enter it
 * selects the category and its first visible channel. It then scrolls the channel list to the top
 * on the main thread, waits 80 ms and moves focus to the selected channel.
 */
package pt.tvplayer.android.ui

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pt.tvplayer.android.data.Channel

internal class GuideCategoryKeySelect(
    private val allVisibleChannels: List<Channel>,
    private val vm: TVPlayerViewModel,
    private val group: String,
    private val channelListState: LazyListState,
    private val selectedChannelFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        // Only key-down events are handled. Returning false for key-up events and for other keys
        // leaves them to other handlers.
        if (nativeEvent.action != AndroidKeyEvent.ACTION_DOWN) return false
        if (nativeEvent.keyCode != AndroidKeyEvent.KEYCODE_DPAD_CENTER &&
            nativeEvent.keyCode != AndroidKeyEvent.KEYCODE_ENTER &&
            nativeEvent.keyCode != AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
        ) return false

        // Channels without a group are listed under "Outros"
        val categoryChannels = allVisibleChannels.filter { it.group.ifBlank { "Outros" } == group }
        vm.selectGuideCategory(group)
        // If no visible channel falls in the group, only the category changes.
        categoryChannels.firstOrNull()?.let { vm.selectGuideChannel(it.id) }
        CoroutineScope(Dispatchers.Main).launch {
            channelListState.scrollToItem(0, 0)
            delay(80)
            // A failed focus request is swallowed, so the key is still reported as handled.
            runCatching { selectedChannelFocus.requestFocus() }
        }
        return true
    }
}
