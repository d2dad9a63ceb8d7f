/*
 * Key function that ignores its argument and returns null for every item.
 */
package pt.tvplayer.android.ui

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
