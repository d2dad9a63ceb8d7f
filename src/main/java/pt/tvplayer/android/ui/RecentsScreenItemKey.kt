/*
 * Finds the key of the item at an index, and throws for an index outside items.
 */
package pt.tvplayer.android.ui

internal class RecentsScreenItemKey<T>(
  private val key: (T) -> Any,
  private val items: List<T>
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    return key.invoke(items.get(index))
  }
}
