/*
 * Maps a list index to the key that key derives for its item.
 */
package pt.tvplayer.android.ui

internal class GuideItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
