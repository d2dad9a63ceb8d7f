/*
 * Removes the screen's listener from the player when the effect is disposed.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenListenerDisposable(
  private val player: ExoPlayer,
  private val listener: PlayerScreenListener
) : DisposableEffectResult {
  override fun dispose() {
    player.removeListener(listener)
  }
}
