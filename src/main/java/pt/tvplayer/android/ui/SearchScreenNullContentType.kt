/*
 * Gives every item a null content type, whatever the item is.
 */
package pt.tvplayer.android.ui

internal object SearchScreenNullContentType : (Any?) -> Nothing? {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
