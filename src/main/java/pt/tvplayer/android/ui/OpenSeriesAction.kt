/*
 * Click callback that, when invoked, asks the view model to open its stored series.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.SeriesItem

internal class OpenSeriesAction(
    private val vm: TVPlayerViewModel,
    private val item: SeriesItem,
) : () -> Unit {
    override fun invoke() {
        vm.openSeries(item)
    }
}
