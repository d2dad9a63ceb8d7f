package pt.tvplayer.android.ui

import kotlin.jvm.functions.Function1

/**
 * Gives every item the same null content type.
 */
object NullContentType: Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }
}
