/*
 * Renders one lazy-grid cell by looking up the series at the given index, building its click
 * action and drawing it as a series card.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import pt.tvplayer.android.data.SeriesItem

class SeriesGridItemContent(
    private val items: List<SeriesItem>,
    private val vm: TVPlayerViewModel,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val s =
            items[index]
        // Remembered per view model and series, so recompositions reuse the same callback instance
        // unless either changes.
        val onClick =
            remember(vm, s) {
                OpenSeriesAction(vm, s)
            }
        SeriesCard(s, true, onClick)
    }
}
