/*
 * Handles keys for the catch-up player, and only on key-down events. Back leaves the player
 * through exitCatchupPlayer. The centre and Enter keys reveal the on-best controls while they are
 * hidden. Returning true consumes the key, and false lets it pass on to other handlers.
 */
package pt.tvplayer.android.ui

import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

internal class CatchupKeyHandler(
    private val vm: TVPlayerViewModel,
    private val leavingCatchupPlayerState: MutableState<Boolean>,
    private val onBestControlsVisibleState: MutableState<Boolean>,
    private val player: ExoPlayer,
    private val onBestControlsGenerationState: MutableIntState,
) : (ComposeKeyEvent) -> Boolean {
    override fun invoke(keyEvent: ComposeKeyEvent): Boolean {
        // The platform key event is read so that its action and key code can be compared with
        // android.view.KeyEvent constants.
        val event = keyEvent.nativeKeyEvent
        return when {
            event.action == KeyEvent.ACTION_DOWN &&
                event.keyCode == KeyEvent.KEYCODE_BACK -> {
                exitCatchupPlayer(vm, leavingCatchupPlayerState, onBestControlsVisibleState, player)
                true
            }

            event.action == KeyEvent.ACTION_DOWN &&
                (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                    event.keyCode == KeyEvent.KEYCODE_ENTER ||
                    event.keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) -> {
                if (!onBestControlsVisibleState.value) {
                    showOnBestControls(
                        leavingCatchupPlayerState,
                        onBestControlsVisibleState,
                        onBestControlsGenerationState
                    )
                    true
                } else {
                    // While the controls are already visible, the confirm key is not consumed, so
                    // it can still reach the focused control.
                    false
                }
            }

            else -> false
        }
    }
}
