/*
 * Waits 120 ms before asking the requester to bring its target into view.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

internal suspend fun bringUsernameIntoView(requester: BringIntoViewRequester) {
    delay(120)
    requester.bringIntoView()
}
