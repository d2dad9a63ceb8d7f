package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

private class SelectChannelAction(
    private val vm: TVPlayerViewModel,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        // Selects by id only; playback is left to PlayChannelAction.
        vm.selectGuideChannel(channel.id)
    }
}
