/*
 * Adapts a content type function that takes a programme into one that takes a list index.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

internal class ProgrammeItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<EpgProgramme>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
