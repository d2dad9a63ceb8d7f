package pt.tvplayer.android.ui

@Suppress("UNUSED_PARAMETER", "EXTENSION_SHADOWED_BY_MEMBER")
// Maps an item index to the content type of the category entry at that index in MediaCategoryRow
class MediaCategoryContentTypeFunction(private val contentType: Function1<Pair<String,String>,Any?>, private val items: List<Pair<String,String>>) : Function1<Int,Any?> {
/**
 * Applies the caller's contentType to items[index]; index must be within items.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER") override fun invoke(index: Int): Any? = contentType(items[index])
}
