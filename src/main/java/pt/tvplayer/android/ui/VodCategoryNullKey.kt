package pt.tvplayer.android.ui

object VodCategoryNullKey : (Pair<String, String>) -> Nothing? {
    /**
     * Returns null for every pair, so list items built with it get no key.
     */
    override fun invoke(p1: Pair<String, String>): Nothing? = null
}
