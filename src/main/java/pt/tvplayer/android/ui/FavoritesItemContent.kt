package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import pt.tvplayer.android.data.Channel

// Item content of the channel list in 'FavoritesScreen': one favorite row per channel.
class FavoritesItemContent(private val items: List<Channel>, private val vm: TVPlayerViewModel) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // Index must be within 'items'; out-of-range values throw IndexOutOfBoundsException.
        FavoriteChannelRow(vm, items.get(index))
    }
}
