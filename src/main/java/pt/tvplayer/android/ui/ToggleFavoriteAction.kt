/*
 * A no-argument callback that calls toggleFavorite on the view model for the channel it holds.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

internal class ToggleFavoriteAction(
    private val vm: TVPlayerViewModel,
    private val channel: Channel,
) : () -> Unit {
    override fun invoke() {
        vm.toggleFavorite(channel)
    }
}
