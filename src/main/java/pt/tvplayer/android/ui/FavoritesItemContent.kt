package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Item content of the channel list in 'FavoritesScreen': one favorite row per channel.
class FavoritesItemContent(private val items: List<pt.tvplayer.android.data.Channel>, private val vm: pt.tvplayer.android.ui.TVPlayerViewModel) {
    @Composable
    operator fun LazyItemScope.invoke(index: kotlin.Int) {
        // Index must be within 'items'; out-of-range values throw IndexOutOfBoundsException.
        FavoriteChannelRow(vm, items.get(index))
    }
}
