/*
 * Click counterpart of the key handler above, without any key filtering. It selects the category
 * and its first visible channel, then on the main thread scrolls the channel list to the top,
 * waits 80 ms and asks for focus on the selected channel.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pt.tvplayer.android.data.Channel

internal class GuideCategorySelect(
    private val allVisibleChannels: List<Channel>,
    private val vm: TVPlayerViewModel,
    private val group: String,
    private val channelListState: LazyListState,
    private val selectedChannelFocus: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        // Channels without a group are listed under "Outros"
        val categoryChannels = allVisibleChannels.filter { it.group.ifBlank { "Outros" } == group }
        vm.selectGuideCategory(group)
        categoryChannels.firstOrNull()?.let { vm.selectGuideChannel(it.id) }
        CoroutineScope(Dispatchers.Main).launch {
            channelListState.scrollToItem(0, 0)
            delay(80)
            // A failed focus request is swallowed, so the selection still stands.
            runCatching { selectedChannelFocus.requestFocus() }
        }
    }
}
