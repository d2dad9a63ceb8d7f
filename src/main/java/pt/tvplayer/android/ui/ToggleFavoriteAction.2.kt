package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

private class ToggleFavoriteAction(
    private val vm: TVPlayerViewModel,
    private val ch: Channel
) : () -> Unit {
    /**
     * Delegates entirely; this action keeps no favourite state itself.
     */
    override fun invoke() {
        vm.toggleFavorite(ch)
    }
}
