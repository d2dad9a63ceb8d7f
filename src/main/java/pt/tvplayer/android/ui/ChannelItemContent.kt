/*
 * Renders one channel row of a lazy list for the index it is given. It starts an EPG request for
 * that channel and reads now/next, selection and favorite state from the view model and the shared
 * selectedChannelId. It then passes these, with focus, favorite, catchup and play actions, into
 * ChannelWithEpgRow.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState

import pt.tvplayer.android.data.Channel

class ChannelItemContent(
    private val items: List<Channel>,
    private val vm: TVPlayerViewModel,
    private val compact: MutableState<Boolean>,
    private val selectedChannelId: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val channel = items[i]
        // The effect reruns requestChannelEpg only when streamId or loggedInServer changes, not on
        // every recomposition.
        LaunchedEffect(channel.streamId, vm.loggedInServer) { requestChannelEpg(vm, channel) }
        val nowNext = vm.nowNext(channel)
        val selected = selectedChannelId.value == channel.id
        val isFavorite = vm.favorites.contains(channel.id)
        // The catchup action exists only for catchupEnabled channels; for all others the row
        // receives null.
        val onOpenCatchup = if (channel.catchupEnabled) OpenCatchupAction(vm, channel) else null
        val onFocus = SelectChannelAction(channel, selectedChannelId)
        val onFavoriteClick = ToggleFavoriteAction(vm, channel)
        val onPlay = ChannelClickAction(vm, channel, selectedChannelId)
        ChannelWithEpgRow(
            channel, nowNext, compact.value, selected, isFavorite,
            onFocus = onFocus, onCatchupClick = onOpenCatchup, onFavoriteClick = onFavoriteClick, onPlay = onPlay
        )
    }
}
