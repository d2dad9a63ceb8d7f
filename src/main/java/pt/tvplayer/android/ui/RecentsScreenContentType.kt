/*
 * Looks up an item's content type by index, and throws for an index outside items.
 */
package pt.tvplayer.android.ui

internal class RecentsScreenContentType<T>(
  private val contentType: (T) -> Any?,
  private val items: List<T>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? {
    return contentType.invoke(items.get(index))
  }
}
