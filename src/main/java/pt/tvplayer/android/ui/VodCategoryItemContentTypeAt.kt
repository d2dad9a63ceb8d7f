/*
 * Looks up a category entry by index and returns its content type.
 */
package pt.tvplayer.android.ui

class VodCategoryItemContentTypeAt(
    private val contentType: (Pair<String, String>) -> Any?,
    private val entries: List<Pair<String, String>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(entries[index])
}
