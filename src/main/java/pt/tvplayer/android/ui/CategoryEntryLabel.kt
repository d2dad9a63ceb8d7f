/*
 * Shows the visible text of one category entry inside a category button's row slot. The pair's
 * second value is the label here, while CategoryEntryClick passes the first value on selection.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import kotlin.Pair
import kotlin.Unit

// Label of a category button in MediaCategoryRow
internal class CategoryEntryLabel(private val entry: Pair<String,String>) : @Composable (RowScope) -> Unit {
@Composable override fun invoke(scope: RowScope) {
                                                                                    // maxLines = 1 keeps a long category name from
                                                                                    // wrapping onto a second line inside the button.
                                                                                    Text(entry.second, color = Color.White, fontSize = 10.sp, maxLines = 1)
                                                                                              
}
}
