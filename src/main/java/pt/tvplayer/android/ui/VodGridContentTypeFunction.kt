/*
 * Reports a null content type for every grid item, so all items share one type.
 */
package pt.tvplayer.android.ui

internal object VodGridContentTypeFunction : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
