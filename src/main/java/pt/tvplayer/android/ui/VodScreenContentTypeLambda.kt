package pt.tvplayer.android.ui

import pt.tvplayer.android.data.VodItem

class VodScreenContentTypeLambda(
    private val contentType: (VodItem) -> Any?,
    private val items: List<VodItem>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or this throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
