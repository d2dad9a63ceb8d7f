/*
 * Returns key applied to the item at the given index.
 */
package pt.tvplayer.android.ui

class ItemKeyProvider(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
