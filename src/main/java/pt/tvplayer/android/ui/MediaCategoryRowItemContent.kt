/*
 * Draws one selectable category button inside a lazy list. The list calls invoke with the item
 * scope and an index, and the code takes the (id, label) pair at that index. It marks the button
 * selected when the pair's id equals the shared selectedId, and a click passes the whole pair to
 * onSelected.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Renders one category chip. Items are (id, label) pairs, and a chip is selected when its id
 * equals selectedId.
 */
@Suppress("UNCHECKED_CAST")
internal class MediaCategoryRowItemContent(
  private val items: List<Pair<String, String>>,
  private val selectedId: String,
  private val onSelected: (Pair<String, String>) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var dirty = changed
    // Bits 6 hold the scope's change state. When the caller left them at 0, the composer is asked
    // and writes 4 for changed or 2 for the same value, so changed = 0 with a new scope gives
    // dirty = 4.
    if (changed and 6 == 0) {
      dirty = changed or (if (composer.changed(scope)) 4 else 2)
    }
    // Bits 0x30 do the same for index, with 32 for changed and 16 for the same, so a new scope at
    // an unchanged index gives 4 or 16 = 20.
    if (changed and 0x30 == 0) {
      dirty = dirty or (if (composer.changed(index)) 32 else 16)
    }
    // Skip recomposition when neither the scope nor the index changed
    if (!composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(802480018, dirty, -1,
          "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
    }
    // Throws if index falls outside items, so the list's item count must match items.size.
    val entry = items[index]
    composer.startReplaceGroup(1950934773)
    val selected = selectedId == entry.first
    val button: @Composable () -> Unit = {
      OutlinedButton(
          onClick = { onSelected(entry) },
          shape = RoundedCornerShape(9.dp),
          colors = ButtonDefaults.outlinedButtonColors(
            containerColor = if (selected) NetsatOrange else Color.Transparent,
            contentColor = Color.White
          ),
          border = BorderStroke(
        width = 1.dp,
        color = if (selected) NetsatOrange else Color(0xFF7A4300)
      ),
          contentPadding = PaddingValues(horizontal = 12.dp, vertical = 2.dp)
      ) {
        Text(entry.second)
      }
    }
    // A composable lambda runs as (Composer, Int) -> Unit on the JVM
    val render = button as (Composer, Int) -> Unit
    render(composer, 0)
    // Closes the replace group opened before the button, and must stay paired with
    // startReplaceGroup.
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
