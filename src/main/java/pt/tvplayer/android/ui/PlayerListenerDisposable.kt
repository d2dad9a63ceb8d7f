package pt.tvplayer.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: CatchupPlayerListener,
) : DisposableEffectResult {
    /**
     * Detaches the listener so it stops updating state after the effect ends.
     */
    override fun dispose() {
        player.removeListener(listener)
    }
}
