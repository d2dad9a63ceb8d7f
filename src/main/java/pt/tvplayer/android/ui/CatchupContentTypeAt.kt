package pt.tvplayer.android.ui

// Maps an item index of the channel list in 'CatchupScreen' to the content type of the channel at that index.
class CatchupContentTypeAt(private val contentType: (kotlin.Any?) -> kotlin.Any?, private val items: List<pt.tvplayer.android.data.Channel>) : (kotlin.Int) -> kotlin.Any? {
    override fun invoke(it: kotlin.Int): kotlin.Any? {
        // Throws IndexOutOfBoundsException for an index outside 'items'; the list must be the one
        // the item count came from.
        return contentType.invoke(items.get(it))
    }
}
