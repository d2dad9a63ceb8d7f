package pt.tvplayer.android.ui

import kotlin.jvm.functions.Function1

/**
 * Maps a list index to the key of the item at that index.
 */
class ItemKeyProvider(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
