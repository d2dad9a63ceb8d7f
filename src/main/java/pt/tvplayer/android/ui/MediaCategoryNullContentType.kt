package pt.tvplayer.android.ui

@Suppress("UNUSED_PARAMETER", "EXTENSION_SHADOWED_BY_MEMBER")
// Default content type of the category items in MediaCategoryRow: always null
object MediaCategoryNullContentType : Function1<Any?,Nothing?> {
/**
 * Returning null for every item gives all category items one shared content type.
 */
override fun invoke(item: Any?): Nothing? = null
}
