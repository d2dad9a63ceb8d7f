/*
 * Maps an index to the key function's result for that day entry.
 */
package pt.tvplayer.android.ui

internal class DayItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Pair<Int, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
