/*
 * Handles key presses on the VOD player screen. A confirm key (centre, enter or numpad enter)
 * reveals the on-screen controls when they are hidden, by passing both state holders to
 * showOnBestControls.
 */
package pt.tvplayer.android.ui

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

internal class VodPlayerControlsKeyHandler(
    private val onBestControlsVisible: MutableState<Boolean>,
    private val onBestControlsGeneration: MutableIntState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        // Key-up and other actions are not handled, so each press is acted on only once.
        if (native.action != AndroidKeyEvent.ACTION_DOWN) return false
        return when (native.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER,
            -> {
                // Returning true consumes the press. When the controls are already showing, false
                // lets the confirm key reach the focused control.
                if (!onBestControlsVisible.value) {
                    showOnBestControls(onBestControlsVisible, onBestControlsGeneration)
                    true
                } else {
                    false
                }
            }
            else -> false
        }
    }
}
