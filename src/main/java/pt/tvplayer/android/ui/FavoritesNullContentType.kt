package pt.tvplayer.android.ui

// Default content type of the channel list items in 'FavoritesScreen': null for every item.
object FavoritesNullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type, so types never tell rows apart.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
