/*
 * Copies player events into Compose state, setting the playing flag on each change and refreshing
 * position and duration only when the playback state changes.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

internal class OnBestPlaybackControlsListener(
  private val isPlayingDelegate: MutableState<Boolean>,
  private val positionOffsetMs: Long,
  private val player: Player,
  private val totalDurationOverrideMs: Long?,
  private val positionDelegate: MutableLongState,
  private val durationDelegate: MutableLongState
) : Player.Listener {
  override fun onIsPlayingChanged(isPlayingValue: Boolean) {
    isPlayingDelegate.value = isPlayingValue
  }

  override fun onPlaybackStateChanged(playbackState: Int) {
    // An offset can push the sum below zero, for example -5000 + 3000 = -2000, which the clamp
    // turns into 0. A non-null override duration replaces the player's own duration.
    positionDelegate.longValue =
        (positionOffsetMs + player.getCurrentPosition()).coerceAtLeast(0L)
    durationDelegate.longValue =
        totalDurationOverrideMs?.coerceAtLeast(0L)
            ?: player.getDuration().coerceAtLeast(0L)
  }
}
