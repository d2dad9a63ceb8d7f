/*
 * Turns a per-item content-type function into a lookup by position in the given list.
 */
package pt.tvplayer.android.ui

private class ItemContentTypeAccessor(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
