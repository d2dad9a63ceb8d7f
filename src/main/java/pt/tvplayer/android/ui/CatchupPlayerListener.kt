/*
 * Watches catch-up playback. It clears the status message once the player is ready, moves to the
 * next programme when one ends, and steps through candidate URLs on errors. Raising indexState is
 * the only step taken on an error that still has candidates left.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

internal class CatchupPlayerListener(
    private val player: ExoPlayer,
    private val vm: TVPlayerViewModel,
    private val messageState: MutableState<String>,
    private val leavingCatchupPlayerState: MutableState<Boolean>,
    private val onBestControlsVisibleState: MutableState<Boolean>,
    private val candidates: List<String>,
    private val indexState: MutableIntState,
) : Player.Listener {
    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY) {
            messageState.value = ""
        }

        // Ignored while the player is being left, so teardown does not start another programme.
        if (state == Player.STATE_ENDED && !leavingCatchupPlayerState.value) {
            player.playWhenReady = false
            player.pause()

            // When playNextCatchupProgramme returns false, the player is exited instead.
            if (!vm.playNextCatchupProgramme()) {
                exitCatchupPlayer(vm, leavingCatchupPlayerState, onBestControlsVisibleState, player)
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        if (leavingCatchupPlayerState.value) {
            return
        }

        val index = indexState.intValue

        // Tenta o próximo URL candidato antes de mostrar o erro.
        if (index < candidates.lastIndex) {
            // Example: with three candidates, lastIndex is 2. Errors at index 0 and 1 advance the
            // index, and at index 2 the message is shown.
            indexState.intValue = index + 1
        } else {
            messageState.value = "O servidor não conseguiu abrir este programa do Catch Up."
        }
    }
}
