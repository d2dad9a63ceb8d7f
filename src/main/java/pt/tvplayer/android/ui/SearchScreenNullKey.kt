package pt.tvplayer.android.ui

internal object SearchScreenNullKey : (Any?) -> Nothing? {
  /**
   * Ignores the item and always returns null.
   */
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
