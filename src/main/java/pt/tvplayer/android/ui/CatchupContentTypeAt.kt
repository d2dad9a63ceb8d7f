package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

// Maps an item index of the channel list in 'CatchupScreen' to the content type of the channel at that index.
class CatchupContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Channel>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        // Throws IndexOutOfBoundsException for an index outside 'items'; the list must be the one
        // the item count came from.
        return contentType.invoke(items.get(it))
    }
}
