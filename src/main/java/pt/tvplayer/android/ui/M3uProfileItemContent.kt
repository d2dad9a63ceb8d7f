/*
 * Draws one card per saved M3U playlist profile in a lazy row, looking each profile up in items by
 * the row's index. Each card tracks its own focus to swap fill and border colours. A click asks
 * the view model to load the playlist straight from the profile's URL, then turns off add-account
 * mode. The title and subtitle are taken from the profile name and the host parsed from the URL,
 * with fixed fallbacks when either is missing.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import kotlin.Unit
import pt.tvplayer.android.data.LocalRepository

// Card for one saved M3U profile in the LoginScreen row
class M3uProfileItemContent(
    private val items: List<LocalRepository.M3uProfile>,
    private val phoneLandscape: Boolean,
    private val vm: TVPlayerViewModel,
    private val addingAccountState: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
/**
 * index comes from the lazy row and must lie within items, or items[index] throws.
 */
@Composable override fun invoke(scope: LazyItemScope, index: Int) {
                                        val profile = items[index]
                                        // The focus flag is keyed on the URL. If a different
                                        // profile lands at this index, the flag resets to false
                                        // rather than keeping the old card's focus.
                                        val m3uItemFocused = remember(profile.url) { mutableStateOf(false) }
                                        // Unlike the login profile cards, no FocusRequester is
                                        // attached, so these cards are reached only by normal
                                        // focus movement. onFocusChanged sits before focusable, so
                                        // it sees the focus target that focusable adds.
                                        Card(
                                            modifier = Modifier
                                                .width(if (phoneLandscape) 150.dp else 165.dp)
                                                .height(if (phoneLandscape) 74.dp else 88.dp)
                                                .onFocusChanged { m3uItemFocused.value = it.isFocused }
                                                .clickable {
                                                    // The display name falls back in steps: the profile
                                                    // name if not blank, else the URL's host, else
                                                    // "IPTV". For example, a blank name with a hostless
                                                    // URL such as "list.m3u" loads as "IPTV".
                                                    vm.loadAccountM3uDirect(
                                                        m3uUrl      = profile.url,
                                                        displayName = profile.name.ifBlank { profile.url.toUri().host ?: "IPTV" }
                                                    )
                                                    // Leaves add-account mode, as M3uProfileSelectAction
                                                    // does, whatever the load's outcome.
                                                    addingAccountState.value = false
                                                }
                                                .focusable(),
                                            shape = RoundedCornerShape(14.dp),
                                            colors = CardDefaults.cardColors(
                                                containerColor = if (m3uItemFocused.value) NetsatOrange else Color(0xFF10151B)
                                            ),
                                            border = BorderStroke(
                                                if (m3uItemFocused.value) 2.dp else 1.dp,
                                                if (m3uItemFocused.value) NetsatOrange else Color(0xFF303740)
                                            )
                                        ) {
                                            // Three single-line texts fill the card, with 10 dp
                                            // padding and 6 dp between them.
                                            Column(
                                                modifier = Modifier.fillMaxSize().padding(10.dp),
                                                verticalArrangement = Arrangement.spacedBy(6.dp)
                                            ) {
                                                // The title's last fallback is "M3U", not the "IPTV"
                                                // passed to the loader. A blank-named profile with a
                                                // hostless URL therefore shows "M3U" but loads under
                                                // the name "IPTV".
                                                Text(
                                                    profile.name.ifBlank { profile.url.toUri().host ?: "M3U" },
                                                    color = Color.White,
                                                    fontWeight = FontWeight.Bold,
                                                    maxLines = 1,
                                                    fontSize = if (phoneLandscape) 11.sp else 14.sp
                                                )
                                                // The subtitle is always the URL's host, even when a
                                                // name is set. It reads "url" when parsing yields no
                                                // host.
                                                Text(
                                                    profile.url.toUri().host ?: "url",
                                                    color = if (m3uItemFocused.value) NetsatWarm else NetsatSoft,
                                                    maxLines = 1,
                                                    fontSize = if (phoneLandscape) 9.sp else 12.sp
                                                )
                                                // A fixed "M3U" badge takes the place of the login
                                                // card's status line. It is white when focused and
                                                // NetsatOrangeDark otherwise.
                                                Text(
                                                    "M3U",
                                                    color = if (m3uItemFocused.value) Color.White else NetsatOrangeDark,
                                                    fontWeight = FontWeight.Bold,
                                                    maxLines = 1,
                                                    fontSize = if (phoneLandscape) 10.sp else 12.sp
                                                )
                                            }
                                        }
                                    
}
}
