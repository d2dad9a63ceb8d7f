package pt.tvplayer.android.ui

import pt.tvplayer.android.data.LocalRepository

@Suppress("UNUSED_PARAMETER", "EXTENSION_SHADOWED_BY_MEMBER")
// Maps an item index to the content type of the M3U profile at that index in LoginScreen
class LoginItemContentTypeFunction(private val contentType: Function1<LocalRepository.M3uProfile,Any?>, private val items: List<LocalRepository.M3uProfile>) : Function1<Int,Any?> {
/**
 * Applies the caller's contentType to items[index]; index must be within items.
 */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER") override fun invoke(index: Int): Any? = contentType(items[index])
}
