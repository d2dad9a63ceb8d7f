/*
 * Flow collector that passes each emitted pair's first and second values to the view model as the
 * series grid position.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.flow.FlowCollector

internal class SeriesGridPositionCollector(private val vm: TVPlayerViewModel) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        vm.saveSeriesGridPosition(value.first, value.second)
    }
}
