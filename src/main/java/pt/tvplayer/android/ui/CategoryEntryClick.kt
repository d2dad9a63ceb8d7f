package pt.tvplayer.android.ui

import kotlin.Pair
import kotlin.Unit

// Click handler of a category button in MediaCategoryRow: selects the entry's key
internal class CategoryEntryClick(private val onSelected: (String) -> Unit, private val entry: Pair<String,String>) : Function0<Unit> {
override fun invoke() {
                                                                // Reports the pair's first value, never the label
                                                                // held in second.
                                                                onSelected(entry.first)
}
}
