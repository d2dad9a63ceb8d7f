package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import pt.tvplayer.android.data.Channel

private class SelectChannelAction(
    private val ch: Channel,
    private val selectedChannelId: MutableState<String?>
) : () -> Unit {
    /**
     * Sets the selection only; nothing is played or relocked here.
     */
    override fun invoke() {
        selectedChannelId.value = ch.id
    }
}
