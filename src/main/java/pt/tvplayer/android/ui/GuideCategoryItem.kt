/*
 * Draws one row of the guide's category list, picked by index from items. The row compares its
 * group with effectiveGroup to decide its highlight and whether it carries selectedCategoryFocus.
 * It keeps its own focused flag for the border. Clicks and key events go to GuideCategorySelect
 * and GuideCategoryKeySelect, which get the same channel list, view model, group, channel list
 * state and channel focus requester. The label comes from vm.displayCategoryName, and the trailing
 * number counts the visible channels in that group.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pt.tvplayer.android.data.Channel

/**
 * Implements the composable (LazyItemScope, Int) -> Unit function type, so one instance can serve
 * as a lazy list's item content while holding its inputs as fields; compact only switches padding
 * and font sizes.
 */
internal class GuideCategoryItem(
    private val items: List<String>,
    private val effectiveGroup: String,
    private val selectedCategoryFocus: FocusRequester,
    private val allVisibleChannels: List<Channel>,
    private val vm: TVPlayerViewModel,
    private val channelListState: LazyListState,
    private val compact: Boolean,
    private val selectedChannelFocus: FocusRequester,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val group = items[index]
        val selected = effectiveGroup == group
        // Keyed on group, so if this slot is recomposed for another group the flag starts again at
        // false instead of keeping the old row's focus; the listener below is remembered on this
        // state object and is rebuilt with it.
        val focused = remember(group) { mutableStateOf(false) }
        // Modifier order matters. The requester sits only on the selected row, so focusing
        // selectedCategoryFocus lands there. The focus and key handlers come before focusable() so
        // they observe that node, and key presses reach GuideCategoryKeySelect before clickable
        // handles them.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (selected) Modifier.focusRequester(selectedCategoryFocus) else Modifier)
                .onFocusChanged(remember(focused) { FocusStateListener(focused) })
                .onPreviewKeyEvent(remember(allVisibleChannels, group, vm, channelListState) { GuideCategoryKeySelect(allVisibleChannels, vm, group, channelListState, selectedChannelFocus) })
                .focusable()
                .clickable(onClick = remember(allVisibleChannels, group, vm, channelListState) { GuideCategorySelect(allVisibleChannels, vm, group, channelListState, selectedChannelFocus) })
                .background(if (selected) NetsatOrange else Color(0xFF101820), RoundedCornerShape(9.dp))
                .border(width = if (focused.value) 2.dp else 1.dp, color = if (focused.value) NetsatOrange else Color(0xFF202A33), shape = RoundedCornerShape(9.dp))
                .padding(horizontal = 12.dp, vertical = if (compact) 10.dp else 13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative icon with no content description, white on the orange selected background
            // and grey otherwise.
            Icon(Icons.Default.Folder, null, modifier = Modifier.size(21.dp), tint = if (selected) Color.White else Color(0xFFB7BDC5))
            Spacer(Modifier.width(9.dp))
            // weight(1f) gives the name whatever width the icon and count leave, and a long name
            // is cut to one line with an ellipsis so the count stays visible. The count is
            // recomputed by scanning allVisibleChannels on each recomposition, so a group with
            // three matching channels shows 3.
            Text(
                vm.displayCategoryName(group),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = if (compact) 13.sp else 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Channels without a group are counted under "Outros"
            Text(
                allVisibleChannels.count { it.group.ifBlank { "Outros" } == group }.toString(),
                color = Color.White,
                fontSize = if (compact) 12.sp else 14.sp
            )
        }
    }
}
