/*
 * Draws one row of the catch-up channel list for a given lazy list index. The channel is looked up
 * by that index, and a remembered focus flag switches the border width and colour, the background
 * and the name colour between two looks. A click goes through a remembered CatchupOpenAction to
 * vm.openCatchup for that channel.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pt.tvplayer.android.data.Channel

// Item content of the channel list in 'CatchupScreen': one focusable row per channel
// showing its number, name, group and how many days of catch-up are available.
class CatchupItemContent(private val items: List<Channel>, private val vm: TVPlayerViewModel) {
    /**
     * Defined as an extension on LazyItemScope so a lazy list can call it for each index. The
     * index must lie within items.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // List.get throws IndexOutOfBoundsException if the index is outside items, so the list
        // this row reads must match the list the lazy list was sized from.
        val ch = items.get(index)
        // Starts unfocused and is set only by the onFocusChanged callback below, so each change of
        // focus recomposes this row with the other colours.
        var focused by remember { mutableStateOf(false) }
        // remember(vm, ch) keeps the same click action across recompositions and creates a new one
        // only when the view model or channel changes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(70.dp)
                .onFocusChanged { focused = it.isFocused }
                .border(
                    if (focused) 3.dp else 1.dp,
                    if (focused) MaterialTheme.colorScheme.tertiary else Color(0xFF28313F),
                    RoundedCornerShape(8.dp)
                )
                .background(
                    if (focused) Color(0xFF443016) else Color(0xFF14191D),
                    RoundedCornerShape(8.dp)
                )
                .clickable(onClick = remember(vm, ch) { CatchupOpenAction(vm, ch) })
                .focusable()
                .padding(horizontal = 15.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = ch.number.toString(),
                modifier = Modifier.width(55.dp),
                color = Color.LightGray
            )
            // weight(1f) gives this column all the width left after the 55 dp number and the day
            // count, which pushes the count to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = ch.name,
                    color = if (focused) MaterialTheme.colorScheme.tertiary else Color.White,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = ch.group,
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
            // The day count is read from vm.catchupAvailableDays each time this row composes.
            Text(
                text = "\u21b6 ${vm.catchupAvailableDays(ch)} dias",
                color = MaterialTheme.colorScheme.secondary
            )
        }
    }
}
