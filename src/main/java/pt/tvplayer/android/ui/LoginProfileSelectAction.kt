/*
 * Handles the choice of a saved login profile. It marks the profile as selected in the view model,
 * copies its credentials into the form state, and leaves add-account mode before it either logs in
 * or shows the expired message.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import pt.tvplayer.android.data.LocalRepository

internal class LoginProfileSelectAction(
    private val vm: TVPlayerViewModel,
    private val profile: LocalRepository.LoginProfile,
    private val profileExpired: Boolean,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
    private val addingAccount: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        vm.selectLoginProfile(profile.username)
        // The form fields are set before the view model call, so they show the chosen credentials
        // in either branch.
        username.value = profile.username
        password.value = profile.password
        addingAccount.value = false
        // Expired profiles only get a message instead of a login attempt
        if (profileExpired) vm.showExpiredAccountMessage(profile.username)
        else vm.login(profile.username, profile.password, true)
    }
}
