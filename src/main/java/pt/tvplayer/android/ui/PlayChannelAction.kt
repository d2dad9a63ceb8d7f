/*
 * Plays a channel from the guide. It first selects the channel, then stores the first visible item
 * and its offset for both lists, and finally plays it, passing Screen.GUIDE.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyListState
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.Screen

internal class PlayChannelAction(
    private val vm: TVPlayerViewModel,
    private val channel: Channel,
    private val categoryListState: LazyListState,
    private val channelListState: LazyListState,
) : () -> Unit {
    override fun invoke() {
        vm.selectGuideChannel(channel.id)
        // Positions are read from the live list states here, not from the values the view model
        // already stores.
        vm.saveGuideScrollState(
            categoryListState.firstVisibleItemIndex,
            categoryListState.firstVisibleItemScrollOffset,
            channelListState.firstVisibleItemIndex,
            channelListState.firstVisibleItemScrollOffset,
        )
        vm.play(channel, Screen.GUIDE)
    }
}
