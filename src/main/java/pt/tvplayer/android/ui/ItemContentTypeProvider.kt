/*
 * Returns contentType applied to the item at the given index of items.
 */
package pt.tvplayer.android.ui

class ItemContentTypeProvider(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
