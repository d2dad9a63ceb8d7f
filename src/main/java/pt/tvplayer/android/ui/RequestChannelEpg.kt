/*
 * Suspending wrapper that passes a channel on to the view model's requestDirectXtreamEpg call.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel

internal suspend fun requestChannelEpg(vm: TVPlayerViewModel, ch: Channel) {
    vm.requestDirectXtreamEpg(ch)
}
