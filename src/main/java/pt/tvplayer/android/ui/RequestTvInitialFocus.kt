/*
 * Suspending wrapper that asks the given FocusRequester to take focus and does nothing else.
 */
package pt.tvplayer.android.ui

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestTvInitialFocus(requester: FocusRequester) {
    requester.requestFocus()
}
