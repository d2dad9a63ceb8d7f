/*
 * Draws one row of the guide's channel list through ChannelWithEpgRow, picking the channel by
 * index from items. For each row it reads the channel's now/next data from vm. The row is marked
 * selected when its id equals vm.guideSelectedChannelId and favorite when the id is in
 * vm.favorites, and only the selected row gets selectedChannelFocus. The action objects are
 * remembered on their inputs so recompositions reuse them, and the catch-up callback is null when
 * catchup is disabled.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import pt.tvplayer.android.data.Channel

internal class GuideChannelItem(
    private val items: List<Channel>,
    private val vm: TVPlayerViewModel,
    private val selectedChannelFocus: FocusRequester,
    private val compact: Boolean,
    private val categoryListState: LazyListState,
    private val channelListState: LazyListState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val channel = items[index]
        val nn = vm.nowNext(channel)
        val selected = vm.guideSelectedChannelId == channel.id
        val favorite = channel.id in vm.favorites
        ChannelWithEpgRow(
            channel = channel,
            nn = nn,
            compact = compact,
            selected = selected,
            favorite = favorite,
            focusRequester = if (vm.guideSelectedChannelId == channel.id) selectedChannelFocus else null,
            onFocus = remember(vm, channel) { SelectChannelAction(vm, channel) },
            onCatchupClick = if (channel.catchupEnabled) remember(vm, channel) { OpenCatchupAction(vm, channel) } else null,
            onFavoriteClick = remember(vm, channel) { ToggleFavoriteAction(vm, channel) },
            onPlay = remember(vm, channel, categoryListState, channelListState) { PlayChannelAction(vm, channel, categoryListState, channelListState) }
        )
    }
}
