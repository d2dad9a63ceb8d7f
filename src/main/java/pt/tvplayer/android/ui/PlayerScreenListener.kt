/*
 * Turns player events into screen state. It records when buffering starts and clears the message,
 * the attempt count and the buffering time once playback is ready or playing. It asks for a
 * reconnect through the candidate list when the stream ends or fails, and tracks whether a
 * playable video track exists.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.Tracks

internal class PlayerScreenListener(
  private val playbackStateDelegate: MutableIntState,
  private val playbackMessageDelegate: MutableState<String>,
  private val reconnectAttemptDelegate: MutableIntState,
  private val bufferingSinceDelegate: MutableLongState,
  private val candidates: List<String>,
  private val candidateIndexDelegate: MutableIntState,
  private val reconnectGenerationDelegate: MutableIntState,
  private val radioAudioPlayingDelegate: MutableState<Boolean>,
  private val hasVideoTrackDelegate: MutableState<Boolean>
) : Player.Listener {
  override fun onPlaybackStateChanged(state: Int) {
    playbackStateDelegate.intValue = state
    when (state) {
      Player.STATE_BUFFERING -> {
        // Zero means no buffering period is open, so repeated buffering states keep the first
        // start time until READY or playing resets it to 0.
        if (bufferingSinceDelegate.longValue == 0L) {
          bufferingSinceDelegate.longValue = System.currentTimeMillis()
        }
      }

      Player.STATE_READY -> {
        playbackMessageDelegate.value = ""
        reconnectAttemptDelegate.intValue = 0
        bufferingSinceDelegate.longValue = 0L
      }

      Player.STATE_ENDED -> {
        // Ending and failing both call the shared reconnect helper, which differs only in the last
        // flag: false here and true on error.
        playerScreenRequestReconnect(candidates, reconnectAttemptDelegate,
            playbackMessageDelegate,
            candidateIndexDelegate, reconnectGenerationDelegate, false)
      }
    }
  }

  override fun onIsPlayingChanged(isPlaying: Boolean) {
    radioAudioPlayingDelegate.value = isPlaying
    if (isPlaying) {
      playbackMessageDelegate.value = ""
      reconnectAttemptDelegate.intValue = 0
      bufferingSinceDelegate.longValue = 0L
    }
  }

  override fun onTracksChanged(tracks: Tracks) {
    // True only when some video group holds at least one supported track, so an audio-only stream
    // or an unsupported video stream yields false.
    hasVideoTrackDelegate.value =
        tracks.getGroups()
            .any { group ->
                group.getType() == C.TRACK_TYPE_VIDEO && (0 until group.length)
                    .any { group.isTrackSupported(it) }
            }
  }

  override fun onPlayerError(error: PlaybackException) {
    playerScreenRequestReconnect(candidates, reconnectAttemptDelegate, playbackMessageDelegate,
        candidateIndexDelegate, reconnectGenerationDelegate, true)
  }
}
