/*
 * Forwards each emitted pair to the view model as the saved grid position, passing first and then
 * second.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.flow.FlowCollector

internal class VodGridPositionCollector(
    private val vm: TVPlayerViewModel,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        vm.saveVodGridPosition(value.first, value.second)
    }
}
