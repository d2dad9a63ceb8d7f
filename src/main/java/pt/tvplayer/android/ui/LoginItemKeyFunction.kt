package pt.tvplayer.android.ui

import pt.tvplayer.android.data.LocalRepository

@Suppress("UNUSED_PARAMETER", "EXTENSION_SHADOWED_BY_MEMBER")
// Maps an item index to the key of the M3U profile at that index in LoginScreen
class LoginItemKeyFunction(private val key: Function1<LocalRepository.M3uProfile,Any>, private val items: List<LocalRepository.M3uProfile>) : Function1<Int,Any> {
/**
 * Applies the caller's key to items[index]; index must be within items.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER") override fun invoke(index: Int): Any = key(items[index])
}
