/*
 * Maps a list index to the content type of the item there.
 */
package pt.tvplayer.android.ui

private class ListContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
