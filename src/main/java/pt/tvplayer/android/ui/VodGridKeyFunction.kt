/*
 * Adapts a key function that works on items into an index-based one by looking up items[index].
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.VodItem

internal class VodGridKeyFunction(
    private val key: (VodItem) -> Int,
    private val items: List<VodItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
