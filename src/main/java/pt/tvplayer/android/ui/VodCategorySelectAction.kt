/*
 * Click callback passing the entry's first string to the selection handler.
 */
package pt.tvplayer.android.ui

internal class VodCategorySelectAction(
    private val onSelected: (String) -> Unit,
    private val entry: Pair<String, String>,
) : () -> Unit {
    override fun invoke() {
        onSelected(entry.first)
    }
}
