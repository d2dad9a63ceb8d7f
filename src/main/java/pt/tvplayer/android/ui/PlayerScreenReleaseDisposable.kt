/*
 * Releases the player when its effect is disposed, so the player must not be used afterwards.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerScreenReleaseDisposable(
  private val player: ExoPlayer
) : DisposableEffectResult {
  override fun dispose() {
    player.release()
  }
}
