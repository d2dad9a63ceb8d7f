package pt.tvplayer.android.ui

object VodCategoryNullContentType : (Pair<String, String>) -> Nothing? {
    /**
     * Returns null for every pair, so list items built with it share one content type.
     */
    override fun invoke(entry: Pair<String, String>): Nothing? = null
}
