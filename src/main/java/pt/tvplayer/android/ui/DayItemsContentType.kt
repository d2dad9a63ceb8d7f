/*
 * Turns a list index into a content type by looking up the day entry first.
 */
package pt.tvplayer.android.ui

internal class DayItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Pair<Int, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
