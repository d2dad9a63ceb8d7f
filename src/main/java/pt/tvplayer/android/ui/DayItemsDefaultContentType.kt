/*
 * Returns null for every item, so all day items share one content type.
 */
package pt.tvplayer.android.ui

internal object DayItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
