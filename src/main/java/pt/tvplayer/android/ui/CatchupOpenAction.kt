package pt.tvplayer.android.ui

// Click action of a channel row in 'CatchupScreen': opens the catch-up view for that channel.
internal class CatchupOpenAction(private val vm: pt.tvplayer.android.ui.TVPlayerViewModel, private val ch: pt.tvplayer.android.data.Channel) : () -> Unit {
    /**
     * Each click opens catch-up for the channel fixed at construction, never a later one.
     */
    override fun invoke(): kotlin.Unit {
        vm.openCatchup(ch)
    }
}
