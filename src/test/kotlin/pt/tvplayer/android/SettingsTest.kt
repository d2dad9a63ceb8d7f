/*
 * Exercises M3U and Xtream lists, activation, settings, the sleep timer and the expiry warning.
 * Steps go through Remote, and results are checked on the view model and LocalRepository. Some
 * tests seed the repository before startApp, so the login screen already lists a saved list or an
 * expired account.
 */
package pt.tvplayer.android

import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pt.tvplayer.android.data.Screen

/** J5 M3U lists, J6 activation, J17 settings, J18 sleep timer, J19 expiry warning. */
class SettingsTest : AppTest() {
    /**
     * The same host and port StartAndLoginTest expects as the last successful server after a login
     * against StandInServer.
     */
    private val playlist = "http://127.0.0.1:8089/get.php?username=tv1&password=pass1&type=m3u_plus&output=ts"

    @Test
    fun m3uListOpensFromItsCardIsCachedAndHidesGroups() {
        // Saved before startApp, so the login screen shows the list as a card named Casa.
        repo.saveM3uProfile("Casa", playlist, "http://127.0.0.1:8089/xmltv.php?username=tv1&password=pass1")
        startApp()
        remote.click("Casa")
        assertShows("TV AO VIVO")
        assertEquals("Casa", vm.activeM3uProfile?.name)
        assertTrue(repo.loadCachedPlaylist().startsWith("#EXTM3U"))
        assertTrue(vm.channels.any { it.group == "Desporto" })
        assertRequested("GET /xmltv.php?username=tv1&password=pass1")
        remote.waitMs(500)
        assertTrue(vm.nowNext(vm.channels.first()).now != null)

        remote.click("DEFINIÇÕES")
        remote.click("Desporto")
        // Hidden groups are stored per playlist URL, and hiding one removes its channels from the
        // view model at once.
        assertEquals(setOf("Desporto"), repo.loadHiddenM3uGroups(playlist))
        assertFalse(vm.channels.any { it.group == "Desporto" })

        // With the server down, reopening the list must still yield channels, so they can only
        // come from the playlist cached on the first open.
        stopServer()
        vm.logout()
        remote.waitMs(200)
        remote.click("Casa")
        assertShows("TV AO VIVO")
        assertTrue(vm.channels.isNotEmpty())
    }

    @Test
    fun xtreamListAddedInTheFormAsksItsPin() {
        startApp()
        remote.type("Nome", "Fechada")
        remote.type("URL M3U", playlist)
        remote.type("PIN de segurança", "4321")
        remote.click("ADICIONAR CONTA")
        assertEquals("XTREAM", vm.m3uProfiles.single().sourceType)
        remote.click("Fechada")
        // Cancelling the PIN prompt must close it without leaving the add form open; the right PIN
        // then logs in with the user named in the URL.
        remote.click("CANCELAR")
        assertNotShown("URL M3U")
        remote.click("Fechada")
        remote.type("Palavra-passe", "4321")
        remote.click("CONTINUAR")
        assertShows("TV AO VIVO")
        assertEquals("tv1", vm.sessionUsername)
    }

    @Test
    fun activationWithCodeAndOfAnExpiredAccountIsRefused() {
        repo.saveLoginProfile("velho", "pass2")
        repo.markLoginProfileExpired("velho")
        startApp()
        assertShows("Fechado")
        remote.click("Fechado")
        assertShows("Código de ativação recusado.")
        assertRequested("POST /activate")
        assertTrue(repo.isLoginProfileExpired("velho"))

        remote.click("ATIVAR COM CÓDIGO")
        remote.type("8 dígitos", "12345678")
        remote.type("Contrassenha", "segredo")
        remote.click("CONTINUAR")
        // Polls up to 30 × 100 ms, stopping as soon as the refusal message is set.
        for (i in 0 until 30) if (vm.activationMessage != "Código de ativação recusado.") remote.waitMs(100)
        assertEquals("Código de ativação recusado.", vm.activationMessage)
        assertRequested("POST /activate")
        // A refused code must not be kept as the device's activation code.
        assertEquals("", repo.loadDeviceActivationCode())
    }

    @Test
    fun settingsSetAndClearThePinSetTheTimerAndEpgAndLogOut() {
        login()
        remote.click("DEFINIÇÕES")
        remote.type("Novo PIN", "1234")
        remote.click("GUARDAR PIN")
        assertShows("PIN guardado.")
        assertTrue(vm.hasParentalPin())
        remote.type("PIN atual", "1234")
        remote.click("REMOVER PIN")
        assertShows("PIN removido.")
        assertFalse(vm.hasParentalPin())
        remote.click("15 min")
        assertEquals(15, repo.loadSleepTimerMinutes())
        remote.type("URL XMLTV / EPG", "http://127.0.0.1:8089/xmltv.php?username=tv1&password=pass1")
        remote.click("GUARDAR EPG")
        assertEquals("http://127.0.0.1:8089/xmltv.php?username=tv1&password=pass1", repo.loadGlobalEpgUrl())
        remote.click("LIMPAR CACHE")
        assertShows("Cache limpa.")
        remote.click("TERMINAR SESSÃO")
        assertScreen(Screen.LOGIN)
        assertEquals("", vm.sessionUsername)
    }

    @Test
    fun sleepTimerWarnsInItsLastMinutesAndClosesTheApp() {
        login()
        remote.click("DEFINIÇÕES")
        remote.click("1 min")
        assertShows("ESTE APLICATIVO VAI DESLIGAR DENTRO DE:")
        remote.click("NÃO DESLIGAR")
        // Advances the main looper by 61 s so the 1-minute timer fires; dismissing the warning
        // with NÃO DESLIGAR must not have cancelled it.
        rule.runOnUiThread { shadowOf(rule.activity.mainLooper).idleFor(Duration.ofSeconds(61)) }
        remote.waitMs(100)
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun expiryWarningShowsOncePerExpiryDate() {
        login("quase", "pass3")
        assertShows("TOMEI CONHECIMENTO")
        remote.click("TOMEI CONHECIMENTO")
        assertTrue(repo.expiryWarningAcknowledged(vm.sessionExpiry))
        // Acknowledgement is keyed by the exact expiry value; an expiry 86,400 later still counts
        // as unacknowledged.
        assertFalse(repo.expiryWarningAcknowledged(vm.sessionExpiry!! + 86_400))
        // Logs in again with the same expiry, so the warning must not come back.
        rule.runOnUiThread { vm.logout(); vm.login("quase", "pass3", true) }
        assertShows("TV AO VIVO")
        assertNotShown("TOMEI CONHECIMENTO")
    }
}
