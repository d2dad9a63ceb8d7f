/*
 * A player listener that mirrors playback state into Compose state. While buffering it records
 * when buffering began. At the first ready state it seeks to the saved resume position. At the end
 * it saves full progress and opens the end-of-movie dialog. On an error it moves on to the next
 * candidate source by raising index.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import pt.tvplayer.android.data.VodItem

class VodPlayerListener(
    private val resumePosition: Long,
    private val player: ExoPlayer,
    private val vm: TVPlayerViewModel,
    private val item: VodItem,
    private val playbackState: MutableIntState,
    private val bufferingSince: MutableLongState,
    private val message: MutableState<String>,
    private val resumeApplied: MutableState<Boolean>,
    private val onBestControlsVisible: MutableState<Boolean>,
    private val movieEndedCountdownSeconds: MutableIntState,
    private val showMovieEndedDialog: MutableState<Boolean>,
    private val candidates: List<String>,
    private val index: MutableIntState,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        playbackState.intValue = state
        if (state == Player.STATE_BUFFERING) {
            // Zero means not buffering. The first timestamp is kept across repeated buffering
            // reports, and any other state resets it to zero.
            if (bufferingSince.longValue == 0L) bufferingSince.longValue = System.currentTimeMillis()
        } else {
            bufferingSince.longValue = 0L
        }
        if (state == Player.STATE_READY) {
            message.value = ""
            // resumeApplied limits the seek to once. A resume position of zero skips it.
            if (!resumeApplied.value && resumePosition > 0L) {
                player.seekTo(resumePosition)
                resumeApplied.value = true
            }
        }
        if (state == Player.STATE_ENDED) {
            // If duration is unknown or not positive, it falls back to 1, so the saved progress is
            // 1 of 1 and the item is still stored as finished.
            val dur = player.duration.takeIf { it > 0L } ?: 1L
            vm.saveVodPlaybackProgress(item.id, dur, dur)
            player.playWhenReady = false
            player.pause()
            onBestControlsVisible.value = false
            // Starts a 180-second countdown for the dialog, and the controls are hidden first.
            movieEndedCountdownSeconds.intValue = 180
            showMovieEndedDialog.value = true
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // With 3 candidates, errors move index from 0 to 1 to 2. At lastIndex 2 the failure
        // message is set instead. If candidates is empty, lastIndex is -1, so the message is shown
        // straight away.
        if (index.intValue < candidates.lastIndex) {
            index.intValue = index.intValue + 1
        } else {
            message.value = "Não foi possível abrir este filme."
        }
    }
}
