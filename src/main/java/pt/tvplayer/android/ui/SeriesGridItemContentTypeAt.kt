/*
 * Adapts a per-series content-type function to the index-based form a lazy grid asks for.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.SeriesItem

class SeriesGridItemContentTypeAt(
    private val contentType: (SeriesItem) -> Any?,
    private val items: List<SeriesItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
