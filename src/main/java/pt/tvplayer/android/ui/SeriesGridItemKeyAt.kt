/*
 * Maps a grid index to its series key by applying the key function.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.SeriesItem

class SeriesGridItemKeyAt(
    private val key: (SeriesItem) -> Any,
    private val items: List<SeriesItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
