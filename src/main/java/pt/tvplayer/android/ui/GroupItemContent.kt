/*
 * Renders one category row of a lazy list for the index it is given. The row keeps its own focus
 * flag and is highlighted when it has focus or when it matches the view model's selectedGroup. A
 * click hands the group, the shared selectedChannelId and the channel list state to
 * ChannelGroupClick. The row shows the group's display name and how many channels belong to it,
 * and compact shrinks the padding and text sizes.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class GroupItemContent(
    private val items: List<String>,
    private val vm: TVPlayerViewModel,
    private val firstGroup: String?,
    private val firstCategoryFocus: FocusRequester,
    private val channelListState: LazyListState,
    private val selectedChannelId: MutableState<String?>,
    private val compact: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The index must lie within items, or the list lookup throws IndexOutOfBoundsException.
        val group = items[i]
        val selected = vm.selectedGroup == group
        // Keying remember on group resets the focus flag to false when this slot is reused for a
        // different group.
        val focusedState = remember(group) { mutableStateOf(false) }
        val isFocused = focusedState.value
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (group == firstGroup) Modifier.focusRequester(firstCategoryFocus) else Modifier)
                .onFocusChanged { focusedState.value = it.isFocused }
                .clickable(onClick = ChannelGroupClick(vm, group, selectedChannelId, channelListState))
                .background(if (!isFocused && !selected) Color(4279244832L) else NetsatOrange, RoundedCornerShape(9.dp))
                .padding(horizontal = 12.dp, vertical = if (compact.value) 10.dp else 13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon tint follows the same rule as the background, so it turns white whenever
            // the row is highlighted.
            val tint = if (isFocused || selected) Color.White else Color(4290231749L)
            Icon(Icons.Default.Folder, contentDescription = null, modifier = Modifier.size(21.dp), tint = tint)
            Spacer(Modifier.width(9.dp))
            val fontSize = if (compact.value) 13.sp else 16.sp
            Text(
                vm.displayCategoryName(group),
                modifier = Modifier.weight(1.0f),
                color = Color.White,
                fontSize = fontSize,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // This counts by scanning every channel in vm.channels on each recomposition. For
            // example, three channels whose group is "News" show "3".
            Text(
                vm.channels.count { it.group == group }.toString(),
                color = Color.White,
                fontSize = if (compact.value) 12.sp else 14.sp
            )
        }
    }
}
