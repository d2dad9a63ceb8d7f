/*
 * Stores the programmes as the direct EPG window, keyed by session username and the channel's
 * stream id.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme

fun saveDirectEpg(viewModel: TVPlayerViewModel, channel: Channel, ordered: List<EpgProgramme>) {
    viewModel.repo.saveDirectEpgWindow(
        viewModel.sessionUsername,
        channel.streamId,
        ordered,
    )
}
