package pt.tvplayer.android.ui

import kotlin.jvm.functions.Function1

/**
 * Maps a list index to the content type of the item at that index.
 */
class ItemContentTypeProvider(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
