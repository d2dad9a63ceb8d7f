/*
 * Content-type function that returns null for every item it receives.
 */
package pt.tvplayer.android.ui

object NullContentType: (Any?) -> Void? {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
