/*
 * Click handler for a channel row: it always relocks the parental session first, then asks for a
 * PIN for adult-category channels or plays the others directly.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import pt.tvplayer.android.data.Channel

internal class ChannelClickAction(
    private val vm: TVPlayerViewModel,
    private val ch: Channel,
    private val selectedChannelId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (vm.isAdultCategory(ch.group)) {
            vm.lockParentalSession()
            vm.prepareAdultChannelPin(ch)
        } else {
            vm.lockParentalSession()
            // Only non-adult channels become the selected channel here; an adult channel leaves
            // the selection unchanged.
            selectedChannelId.value = ch.id
            vm.play(ch)
        }
    }
}
