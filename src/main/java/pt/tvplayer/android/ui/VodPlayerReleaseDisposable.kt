/*
 * When disposed, saves the item's playback progress and then releases the player.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import pt.tvplayer.android.data.VodItem

class VodPlayerReleaseDisposable(
    private val player: ExoPlayer,
    private val vm: TVPlayerViewModel,
    private val item: VodItem,
) : DisposableEffectResult {
    override fun dispose() {
        // A duration that is not positive skips the save, but release still happens. The save runs
        // first because it reads from the player.
        val dur = player.duration.takeIf { it > 0L }
        if (dur != null) {
            vm.saveVodPlaybackProgress(item.id, player.currentPosition, dur)
        }
        player.release()
    }
}
