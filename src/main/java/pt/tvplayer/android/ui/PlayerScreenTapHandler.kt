/*
 * Handles taps on the player surface. detectTapGestures keeps suspending while pointer input is
 * active, and each tap calls playerScreenShowImageControls with the shared visibility and
 * generation states.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PlayerScreenTapHandler(
  private val imageControlsVisibleDelegate: MutableState<Boolean>,
  private val imageControlsGenerationDelegate: MutableIntState
) : PointerInputEventHandler {
  override suspend
      fun PointerInputScope.invoke() {
      detectTapGestures(
          onTap = {
            playerScreenShowImageControls(imageControlsVisibleDelegate,
                imageControlsGenerationDelegate)
          })
    }
}
