/*
 * Click handler for a category tab: it relocks the parental session, switches the selected group,
 * clears the channel selection and scrolls the channel list back to the first item.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ChannelGroupClick(
    private val vm: TVPlayerViewModel,
    private val group: String,
    private val selectedChannelId: MutableState<String?>,
    private val channelListState: LazyListState
) : () -> Unit {
    override fun invoke() {
        vm.lockParentalSession()
        vm.setSelectedGroup(group)
        selectedChannelId.value = null
        // scrollToItem is a suspend call, so it runs in a new coroutine on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch { channelListState.scrollToItem(0) }
    }
}
