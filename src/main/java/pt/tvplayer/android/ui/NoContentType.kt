/*
 * A content-type function that returns null for every item.
 */
package pt.tvplayer.android.ui

private object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
