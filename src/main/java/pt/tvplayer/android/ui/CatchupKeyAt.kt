package pt.tvplayer.android.ui

// Maps an item index of the channel list in 'CatchupScreen' to the key of the channel at that index.
class CatchupKeyAt(private val key: (kotlin.Any?) -> kotlin.Any, private val items: List<pt.tvplayer.android.data.Channel>) : (kotlin.Int) -> kotlin.Any {
    override fun invoke(it: kotlin.Int): kotlin.Any {
        // Throws IndexOutOfBoundsException for an index outside 'items', so its size must match
        // the list's item count.
        return key.invoke(items.get(it))
    }
}
