/*
 * Adapts a per-series span function to the index-based form a lazy grid calls, passing the span
 * scope through unchanged to the wrapped function.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import pt.tvplayer.android.data.SeriesItem

class SeriesGridItemSpanAt(
    private val span: (LazyGridItemSpanScope, SeriesItem) -> GridItemSpan,
    private val items: List<SeriesItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan = span(scope, items[index])
}
