/*
 * Collects (index, offset) pairs for the channel list and saves them together with the category
 * list position the view model already holds.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.flow.FlowCollector

internal class GuideChannelScrollSaver(
    private val vm: TVPlayerViewModel,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        vm.saveGuideScrollState(
            vm.guideCategoryScrollIndex,
            vm.guideCategoryScrollOffset,
            value.first,
            value.second,
        )
    }
}
