package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

// Maps an item index of the channel list in 'CatchupScreen' to the key of the channel at that index.
class CatchupKeyAt(private val key: (Any?) -> Any, private val items: List<Channel>) : (Int) -> Any {
    override fun invoke(it: Int): Any {
        // Throws IndexOutOfBoundsException for an index outside 'items', so its size must match
        // the list's item count.
        return key.invoke(items.get(it))
    }
}
