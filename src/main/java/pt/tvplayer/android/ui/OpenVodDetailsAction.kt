/*
 * A no-argument callback that asks the view model to open the details of one fixed VOD item.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.VodItem

internal class OpenVodDetailsAction(
    private val vm: TVPlayerViewModel,
    private val item: VodItem,
) : () -> Unit {
    override fun invoke() {
        vm.openVodDetails(item)
    }
}
