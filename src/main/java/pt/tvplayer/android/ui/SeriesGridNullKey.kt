package pt.tvplayer.android.ui

/**
 * Returns null for any input, so grid slots built with it get no key.
 */
object SeriesGridNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
