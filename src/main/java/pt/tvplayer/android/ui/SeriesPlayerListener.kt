/*
 * Copies ExoPlayer events for one episode into shared Compose state. At the end it saves full
 * progress, stops playback and opens the next-episode dialog, while errors step the shared index
 * through the candidate list.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import pt.tvplayer.android.data.EpisodeItem

class SeriesPlayerListener internal constructor(
    private val player: ExoPlayer,
    private val viewModel: TVPlayerViewModel,
    private val episode: EpisodeItem,
    private val playbackState: MutableIntState,
    private val bufferingSince: MutableLongState,
    private val message: MutableState<String>,
    private val showNextEpisodeDialog: MutableState<Boolean>,
    private val candidates: List<String>,
    private val index: MutableIntState
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        playbackState.intValue = state
        if (state == Player.STATE_BUFFERING) {
            // Set only on the first buffering callback, so repeated buffering events keep the
            // original start time; 0 means not buffering.
            if (bufferingSince.longValue == 0L) bufferingSince.longValue = System.currentTimeMillis()
        } else {
            bufferingSince.longValue = 0L
        }
        if (state == Player.STATE_READY) message.value = ""
        if (state == Player.STATE_ENDED) {
            // A positive duration is saved as both position and length; an unknown or zero
            // duration gives null and the episode is marked watched instead.
            player.duration.takeIf { it > 0 }?.let {
                viewModel.saveEpisodePlaybackProgress(episode.id, it, it)
            } ?: viewModel.markEpisodeWatched(episode.id)
            player.playWhenReady = false
            player.pause()
            showNextEpisodeDialog.value = true
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // With three candidates lastIndex is 2: errors at index 0 and 1 step to the next
        // candidate, and an error at 2 sets the message.
        if (index.intValue < candidates.lastIndex) index.intValue = index.intValue + 1
        else message.value = "Não foi possível abrir este episódio neste servidor."
    }
}
