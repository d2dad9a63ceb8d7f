/*
 * Looks up a category entry by index and returns its key.
 */
package pt.tvplayer.android.ui

class VodCategoryItemKeyAt(
    private val key: (Pair<String, String>) -> Any,
    private val entries: List<Pair<String, String>>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(entries[index])
}
