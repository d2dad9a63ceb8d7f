/*
 * Cleanup for a disposable effect. Release must come last, because duration and position are read
 * from the player before it is freed.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import pt.tvplayer.android.data.EpisodeItem

/**
 * Frees the player; with an episode, its progress is saved first.
 */
internal class PlayerReleaseDisposable(
    private val player: ExoPlayer,
    private val vm: TVPlayerViewModel? = null,
    private val episode: EpisodeItem? = null,
) : DisposableEffectResult {
    override fun dispose() {
        val dur = player.duration
        // Progress is saved only when both vm and episode are set and the duration is positive. A
        // negative position is clamped to zero.
        if (vm != null && episode != null && dur > 0) {
            vm.saveEpisodePlaybackProgress(episode.id, player.currentPosition.coerceAtLeast(0L), dur)
        }
        player.release()
    }
}
