package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import pt.tvplayer.android.data.Channel

/**
 * Selects a channel: in the guide through the view model (by id only; playback is left to
 * PlayChannelAction), in the live list through the screen's selection state (nothing is played or
 * relocked here).
 */
internal class SelectChannelAction private constructor(
    private val vm: TVPlayerViewModel?,
    private val channel: Channel,
    private val selectedChannelId: MutableState<String?>?,
) : () -> Unit {
    constructor(vm: TVPlayerViewModel, channel: Channel) : this(vm, channel, null)
    constructor(ch: Channel, selectedChannelId: MutableState<String?>) : this(null, ch, selectedChannelId)

    override fun invoke() {
        vm?.selectGuideChannel(channel.id)
        selectedChannelId?.value = channel.id
    }
}
