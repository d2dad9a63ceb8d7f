package pt.tvplayer.android.ui

@Suppress("UNUSED_PARAMETER", "EXTENSION_SHADOWED_BY_MEMBER")
// Default content type of the M3U profile items in LoginScreen: always null
object LoginItemNullContentType : Function1<Any?,Nothing?> {
/**
 * Returning null for every item gives all M3U items one shared content type.
 */
override fun invoke(item: Any?): Nothing? = null
}
