/*
 * A no-argument callback that opens catch-up for the one channel it was built with.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

internal class OpenCatchupAction(
    private val vm: TVPlayerViewModel,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        vm.openCatchup(channel)
    }
}
