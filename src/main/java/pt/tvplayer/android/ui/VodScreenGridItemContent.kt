package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import pt.tvplayer.android.data.VodItem

class VodScreenGridItemContent(
    private val items: List<VodItem>,
    private val vm: TVPlayerViewModel,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        val watched = vm.isVodWatched(item.id)
        val percent = vm.vodProgressPercent(item.id)
        // Keyed on vm and item, so the same OpenVodDetailsAction is reused across recompositions and
        // rebuilt only when either changes.
        val watchAction = remember(vm, item) { OpenVodDetailsAction(vm, item) }
        VodCard(
            item = item,
            isTv = true,
            isWatched = watched,
            progressPercent = percent,
            onWatch = watchAction,
        )
    }
}
