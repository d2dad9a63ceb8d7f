package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

/**
 * The channel is captured at creation, so later clicks always target it.
 */
private class OpenCatchupAction(
    private val vm: TVPlayerViewModel,
    private val ch: Channel
) : () -> Unit {
    override fun invoke() {
        vm.openCatchup(ch)
    }
}
