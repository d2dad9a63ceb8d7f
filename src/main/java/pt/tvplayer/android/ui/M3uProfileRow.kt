/*
 * Draws one M3U profile entry as a row: a live-TV icon, then the profile name above a small "M3U"
 * label. The caller owns the focused state, and each read of its value here recomposes the row
 * when focus changes. Focus turns the icon and name black and the label dark brown; otherwise the
 * icon is NetsatOrange, the name white and the label grey. phoneLandscape makes the icon and name
 * font slightly smaller.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pt.tvplayer.android.data.LocalRepository

@Composable
internal fun ColumnScope.M3uProfileRow(
    profile: LocalRepository.M3uProfile,
    phoneLandscape: Boolean,
    focused: MutableState<Boolean>
) {
    // Fills the parent's bounds, pads 12 dp on each side and centres its children vertically.
    Row(
        modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative, so it has no content description; it is 30 dp in phone landscape
        // and 34 dp otherwise.
        Icon(
            imageVector = Icons.Default.LiveTv,
            contentDescription = null,
            modifier = Modifier.size(if (phoneLandscape) 30.dp else 34.dp),
            tint = if (focused.value) Color.Black else NetsatOrange
        )
        Spacer(Modifier.width(8.dp))
        // Weight 1f gives the text column all the width left after the icon and spacer, so long
        // names stay inside the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = profile.name,
                color = if (focused.value) Color.Black else Color.White,
                fontSize = if (phoneLandscape) 14.sp else 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A fixed type label whose colour also follows focus.
            Text(
                text = "M3U",
                color = if (focused.value) Color(0xFF3A2410) else Color(0xFFB9BDC5),
                fontSize = 10.sp
            )
        }
    }
}
