/*
 * Gives null for any programme, so all programme items share one content type.
 */
package pt.tvplayer.android.ui

internal object ProgrammeItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
