package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

// Click action of a channel row in 'CatchupScreen': opens the catch-up view for that channel.
internal class CatchupOpenAction(private val vm: TVPlayerViewModel, private val ch: Channel) : () -> Unit {
    /**
     * Each click opens catch-up for the channel fixed at construction, never a later one.
     */
    override fun invoke() {
        vm.openCatchup(ch)
    }
}
