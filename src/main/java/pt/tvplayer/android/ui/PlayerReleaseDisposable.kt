package pt.tvplayer.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerReleaseDisposable(
    private val player: ExoPlayer,
) : DisposableEffectResult {
    /**
     * Frees the player; it cannot be used again afterwards.
     */
    override fun dispose() {
        player.release()
    }
}
