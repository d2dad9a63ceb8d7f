/*
 * Turns a list index into the key function's result for the programme at that index in items.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.EpgProgramme

internal class ProgrammeItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<EpgProgramme>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
