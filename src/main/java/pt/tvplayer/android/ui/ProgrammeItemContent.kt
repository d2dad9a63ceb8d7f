/*
 * Renders one programme of a lazy list as a CatchupProgrammeRow, and clicking the row starts
 * catch-up playback of it on the channel.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme

internal class ProgrammeItemContent(
    private val items: List<EpgProgramme>,
    private val vm: TVPlayerViewModel,
    private val channel: Channel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val programme = items[index]
        // The click callback is remembered by view model, channel and programme, so it is rebuilt
        // only when one of them changes.
        val onClick = remember(vm, channel, programme) {
            PlayCatchupClick(vm, channel, programme)
        }

        CatchupProgrammeRow(
            programme = programme,
            onClick = onClick,
        )
    }
}
