package pt.tvplayer.android.ui

/**
 * Returns null for any input, so grid slots built with it share one content type.
 */
object SeriesGridNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
