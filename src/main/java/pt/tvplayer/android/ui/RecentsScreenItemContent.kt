/*
 * Renders one recent channel in a lazy list. The list passes the scope and an index, the code
 * checks whether either changed, and it then emits ChannelRow for the channel at that index with
 * the shared view model.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import pt.tvplayer.android.data.Channel

@Suppress("UNCHECKED_CAST")
internal class RecentsScreenItemContent(
  private val items: List<Channel>,
  private val vm: TVPlayerViewModel
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int
  ) {
    sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var dirty = changed
    if (changed and 6 == 0) {
      // Bits 6 become 4 for a changed scope or 2 for an unchanged one. The operand order differs
      // from the index check below, but the result is the same.
      dirty = (if (composer.changed(scope)) 4 else 2) or changed
    }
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
    // Throws if index falls outside items, so the list's item count must equal items.size.
    val channel = items[index]
    composer.startReplaceGroup(-630617981)
    val row: @Composable () -> Unit = {
      ChannelRow(vm, channel)
    }
    // A composable lambda runs as (Composer, Int) -> Unit on the JVM
    val render = row as (Composer, Int) -> Unit
    // Passes 0 as the changed flags, so the row works out its own change state.
    render(composer, 0)
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
