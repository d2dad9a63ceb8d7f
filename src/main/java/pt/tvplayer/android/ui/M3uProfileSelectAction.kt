/*
 * Leaves add-account mode, then asks the view model to open the chosen M3U profile. Unlike the
 * login profile action, it copies no credentials into form state.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.MutableState
import pt.tvplayer.android.data.LocalRepository

internal class M3uProfileSelectAction(
    private val vm: TVPlayerViewModel,
    private val profile: LocalRepository.M3uProfile,
    private val addingAccount: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        addingAccount.value = false
        vm.openM3uProfile(profile)
    }
}
