/*
 * Click callback that asks the view model to play the given programme on the given channel as
 * catch-up.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme

internal class PlayCatchupClick(
    private val vm: TVPlayerViewModel,
    private val channel: Channel,
    private val programme: EpgProgramme,
) : () -> Unit {
    override fun invoke() {
        vm.playCatchup(channel, programme)
    }
}
