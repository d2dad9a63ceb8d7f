/*
 * Waits 150 milliseconds, then asks the requester to bring its target into view.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

internal suspend fun tvOkToEditUsernameScroll(
    bringIntoViewRequester: BringIntoViewRequester,
) {
    delay(150L)
    bringIntoViewRequester.bringIntoView()
}
