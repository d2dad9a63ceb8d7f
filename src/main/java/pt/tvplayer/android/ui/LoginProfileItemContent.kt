/*
 * Draws one card per saved login profile in a lazy row, looking each profile up in items by the
 * row's index. Each card tracks its own focus to switch fill and border colours. Only the
 * principal account's card gets the shared FocusRequester, so that card can be focused from
 * outside the row. The card shows the name, host and a status line. A click either re-activates an
 * expired profile through the view model, recording any error it returns, or copies the profile's
 * credentials into the shared username and password states and turns on add-account mode.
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.Unit
import pt.tvplayer.android.data.LocalRepository

// Card for one saved login profile in the LoginScreen accounts row
class LoginProfileItemContent(
    private val items: List<LocalRepository.LoginProfile>,
    private val vm: TVPlayerViewModel,
    private val principalUsername: String,
    private val principalAccountFocusRequester: FocusRequester,
    private val phoneLandscape: Boolean,
    private val usernameState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val addingAccountState: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
/**
 * index comes from the lazy row and must lie within items, or items[index] throws.
 */
@Composable override fun invoke(scope: LazyItemScope, index: Int) {
                                    // The focus flag is remembered per username. If the profile at
                                    // this index changes, the flag resets to false instead of
                                    // carrying over from the previous card.
                                    val profile = items[index]
                                    // Track focus on this account card
                                    val accountItemFocused = remember(profile.username) { mutableStateOf(false) }
                                    // This is read once per composition and captured by the click
                                    // lambda below. A click therefore acts on the expiry state
                                    // seen at the last recomposition, not at click time.
                                    val isExpired = vm.isLoginProfileExpired(profile.username)
                                    // Usernames are matched ignoring case, so "Admin" and "admin"
                                    // both attach the requester. The size is 150x74 dp in phone
                                    // landscape and 165x88 dp otherwise. focusRequester and
                                    // onFocusChanged sit before focusable, so they apply to the
                                    // focus target that focusable adds.
                                    Card(
                                        modifier = Modifier
                                            .then(if (profile.username.equals(principalUsername, ignoreCase = true)) Modifier.focusRequester(principalAccountFocusRequester) else Modifier)
                                            .width(if (phoneLandscape) 150.dp else 165.dp)
                                            .height(if (phoneLandscape) 74.dp else 88.dp)
                                            .onFocusChanged { accountItemFocused.value = it.isFocused }
                                            .clickable {
                                                // An expired profile is re-activated in place. The
                                                // form is not opened and add-account mode is left
                                                // unchanged.
                                                if (isExpired) {
                                                    // Records the profile with no error before
                                                    // activation is attempted, so an earlier error is
                                                    // not shown while this attempt runs.
                                                    vm.updateLoginProfileState(profile.username, profile.password, null, true, false)
                                                    // The block runs only for a non-null result. It
                                                    // rewrites the state with that error and the last
                                                    // flag set to true. A null result leaves the state
                                                    // written just above.
                                                    vm.activateLoginProfile(profile.username)?.let { err ->
                                                        vm.updateLoginProfileState(profile.username, profile.password, err, true, true)
                                                    }
                                                } else {
                                                    // A profile that is not expired prefills the shared
                                                    // form states with its stored credentials instead of
                                                    // being activated here.
                                                    usernameState.value = profile.username
                                                    passwordState.value = profile.password
                                                    // Drops any login error left from an earlier
                                                    // attempt, so the form opens without a stale
                                                    // message.
                                                    vm.clearLoginError()
                                                    // Add-account mode is switched on last, so the form
                                                    // opens already holding these credentials and no
                                                    // stale error.
                                                    addingAccountState.value = true
                                                }
                                            }
                                            .focusable(),
                                        shape = RoundedCornerShape(14.dp),
                                        colors = CardDefaults.cardColors(
                                            containerColor = if (accountItemFocused.value) NetsatOrange else Color(0xFF10151B)
                                        ),
                                        border = BorderStroke(
                                            if (accountItemFocused.value) 2.dp else 1.dp,
                                            if (accountItemFocused.value) NetsatOrange else Color(0xFF303740)
                                        )
                                    ) {
                                        // Three single-line texts fill the card, with 10 dp
                                        // padding and 6 dp between them.
                                        Column(
                                            modifier = Modifier.fillMaxSize().padding(10.dp),
                                            verticalArrangement = Arrangement.spacedBy(6.dp)
                                        ) {
                                            // The name is bold and single line: 11 sp in phone
                                            // landscape, 14 sp otherwise.
                                            Text(
                                                profile.displayName,
                                                color = Color.White,
                                                fontWeight = FontWeight.Bold,
                                                maxLines = 1,
                                                fontSize = if (phoneLandscape) 11.sp else 14.sp
                                            )
                                            // ifBlank shows "portal" when the host is empty or
                                            // whitespace only, e.g. "  " displays as "portal".
                                            Text(
                                                profile.host.ifBlank { "portal" },
                                                color = if (accountItemFocused.value) NetsatWarm else NetsatSoft,
                                                maxLines = 1,
                                                fontSize = if (phoneLandscape) 9.sp else 12.sp
                                            )
                                            // Expiry is checked first, so an expired profile reads
                                            // "Fechado" even when active is true. active is a
                                            // nullable Boolean, and null falls through to
                                            // "Validando". When focused the text is white.
                                            // Otherwise it is NetsatWarm for expired or
                                            // unauthorised profiles and NetsatOrangeDark for the
                                            // rest.
                                            Text(
                                                when {
                                                    isExpired -> "Fechado"
                                                    profile.active == true -> "Ativa"
                                                    profile.active == false -> "Sem autorização"
                                                    else -> "Validando"
                                                },
                                                color = if (accountItemFocused.value) Color.White else if (isExpired) NetsatWarm else if (profile.active == false) NetsatWarm else NetsatOrangeDark,
                                                fontWeight = FontWeight.Bold,
                                                maxLines = 1,
                                                fontSize = if (phoneLandscape) 10.sp else 12.sp
                                            )
                                        }
                                    }
                                
}
}
