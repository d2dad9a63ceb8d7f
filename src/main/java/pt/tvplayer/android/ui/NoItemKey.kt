/*
 * A key function that returns null for every item it receives.
 */
package pt.tvplayer.android.ui

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
