/*
 * Draws one row of a lazy category column from a list of id and name pairs. The row's colours,
 * border and text weight depend on two things: whether the row's id matches the selected id, and
 * whether the row currently has focus. Focus is held in remembered state that a focus listener
 * updates. Only the entry equal to firstEntry gets the initial focus requester, so the caller can
 * move focus to it. A click passes the whole pair to onSelected.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class VodCategoryColumnItem(
    private val items: List<Pair<String, String>>,
    private val selected: String,
    private val firstEntry: Pair<String, String>?,
    private val initialFocusRequester: FocusRequester?,
    private val onSelected: (Pair<String, String>) -> Unit,
) {
    @Composable
    operator fun invoke(owner: LazyItemScope, index: Int) {
        val entry = items[index]
        // The first element is the id compared with selected, and the second is the label that is
        // shown.
        val (cid, cname) = entry
        val isSel = selected == cid
        // The state holder itself is remembered and passed to the focus listener, which lets focus
        // changes recompose this row through itemFocused.
        val itemFocusedState = remember { mutableStateOf(false) }
        val itemFocused by itemFocusedState
        // The pairs are compared by value, so any entry equal to firstEntry receives the
        // requester. It is placed before the focus targets later in the chain, which is what it
        // attaches to.
        val initialModifier = if (entry == firstEntry && initialFocusRequester != null) {
            Modifier.focusRequester(initialFocusRequester)
        } else {
            Modifier
        }
        Row(
            modifier = Modifier.fillMaxWidth().then(initialModifier).onFocusChanged(remember {
                VodCategoryFocusListener(itemFocusedState)
            })
                .background(
                    when {
                        isSel -> NetsatOrange
                        itemFocused -> Color(0xFF4A2C11)
                        else -> Color(0xFF141A20)
                    },
                    RoundedCornerShape(8.dp),
                )
                .border(
                    width = if (itemFocused) 2.dp else 1.dp,
                    color = when {
                        isSel -> NetsatOrange
                        itemFocused -> NetsatOrange
                        else -> Color(0xFF28313F)
                    },
                    shape = RoundedCornerShape(8.dp),
                )
                .clickable(onClick = remember(onSelected, entry) {
                    { onSelected(entry) }
                })
                .focusable()
                .padding(horizontal = 9.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {Text(
            text = cname,
            color = if (isSel) Color.Black else Color.White,
            fontSize = 11.sp,
            fontWeight = if (isSel || itemFocused) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.weight(1f),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )


        }
    }
}
