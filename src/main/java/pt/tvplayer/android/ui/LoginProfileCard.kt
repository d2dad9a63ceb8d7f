/*
 * Renders one saved login profile as a row for a ColumnScope: an account icon, the username, and
 * an expired label when needed. Sizes shrink in phone landscape, and colors switch whenever the
 * shared focused flag is true, so the card recomposes on each change of that state. The card only
 * reads the flag and never sets it.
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
import androidx.compose.material.icons.filled.AccountCircle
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

/**
 * Built as a composable function object so it can be passed wherever ColumnScope content is
 * expected.
 */
internal class LoginProfileCard(
    private val phoneLandscape: Boolean,
    private val focused: MutableState<Boolean>,
    private val profile: LocalRepository.LoginProfile,
    private val profileExpired: Boolean
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative, with no content description, and uses the accent color only
            // when unfocused.
            Icon(
                imageVector = Icons.Default.AccountCircle,
                contentDescription = null,
                modifier = Modifier.size(if (phoneLandscape) 30.dp else 34.dp),
                tint = if (focused.value) Color.Black else NetsatOrange
            )
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives this column all the width left after the icon and spacer, so a long
            // username is cut with an ellipsis instead of overflowing.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = profile.username,
                    color = if (focused.value) Color.Black else Color.White,
                    fontSize = if (phoneLandscape) 14.sp else 15.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // The label appears under the username only for expired profiles, and its colors
                // follow the same focus flag.
                if (profileExpired) Text("EXPIRADA", color = if (focused.value) Color(0xFF5C1717) else Color(0xFFE57373), fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
