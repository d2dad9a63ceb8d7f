/*
 * Collects (index, offset) pairs for the category list and saves them, keeping the channel list's
 * stored index and offset unchanged.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.flow.FlowCollector

internal class GuideCategoryScrollSaver(
    private val vm: TVPlayerViewModel,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        vm.saveGuideScrollState(
            value.first,
            value.second,
            vm.guideChannelScrollIndex,
            vm.guideChannelScrollOffset,
        )
    }
}
