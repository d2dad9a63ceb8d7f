/*
 * Turns a span lambda that takes a VodItem and uses the span scope as receiver into the
 * index-based form that a lazy grid's span parameter expects.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import pt.tvplayer.android.data.VodItem

internal class VodGridSpanFunction(
    private val span: LazyGridItemSpanScope.(VodItem) -> GridItemSpan,
    private val items: List<VodItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The index is resolved against items, and the grid's scope becomes the lambda's receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = scope.span(items[index])
}
