/*
 * Maps a list index to its item's content type via the receiver lambda.
 */
package pt.tvplayer.android.ui

class SeriesEpisodesItemsContentType(
    private val contentType: Any.() -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
