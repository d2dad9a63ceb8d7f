package pt.tvplayer.android.ui

import pt.tvplayer.android.data.VodItem

class VodScreenContentTypeLambda(
    private val contentType: (VodItem?) -> String,
    private val items: List<VodItem>,
) : (Int) -> String {
    /**
     * Index must be within items, or this throws; contentType never receives null here.
     */
    override fun invoke(index: Int): String = contentType(items[index])
}
