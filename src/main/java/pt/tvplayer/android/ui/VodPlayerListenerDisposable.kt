/*
 * A disposable effect result that removes the given listener from the player when the effect
 * leaves composition.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class VodPlayerListenerDisposable(
    private val player: ExoPlayer,
    private val listener: VodPlayerListener,
) : DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
    }
}
