/*
 * Detaches the playback-controls listener from its player when the owning Compose effect leaves
 * composition.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player

internal class OnBestPlaybackControlsDisposable(
  private val player: Player,
  private val listener: OnBestPlaybackControlsListener
) : DisposableEffectResult {
  override fun dispose() {
    player.removeListener(listener)
  }
}
