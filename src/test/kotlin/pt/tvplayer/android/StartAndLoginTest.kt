/*
 * Follows the app from the splash through the update dialog and login, then covers saved accounts,
 * the exit prompt and navigation from home. Update behaviour is steered through the server's
 * updateJsonOverride. Login results depend on which user and password StandInServer accepts.
 */
package pt.tvplayer.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import androidx.test.core.app.ApplicationProvider
import pt.tvplayer.android.ui.TVPlayerViewModel
import pt.tvplayer.android.data.Screen

/** J1 start, J2 update check, J3 login, J4 saved accounts, J7 home and exit. */
class StartAndLoginTest : AppTest() {

    @Test
    fun splashThenUpdateDialogThenLogin() {
        // Checked before the 2.2 s splash wait, so the loading text must be on screen immediately.
        assertTrue(remote.shows("Aplicativo a Carregar"))
        remote.waitMs(2200)
        // With no override the server offers version 1.1; startApp instead sets versionCode 1,
        // which leads past the dialog.
        assertShows("Nova atualização OnBest")
        assertShows("Versão 1.1 disponível.")
        assertRequested("GET /update.json")
        remote.click("Depois")
        assertNotShown("Nova atualização OnBest")
        assertShows("ENTRAR COM USER E PASS")
        assertScreen(Screen.LOGIN)
    }

    @Test
    fun updateDialogShowsMandatoryAndNothingForEqualVersionOrBadJson() {
        server.updateJsonOverride = """{"versionCode":5,"versionName":"2.0","apkUrl":"http://127.0.0.1:{port}/x.apk","mandatory":true,"notes":"Nova grelha."}"""
        remote.waitMs(2200)
        assertShows("Esta atualização é obrigatória.")
        assertShows("Nova grelha.")
        assertNotShown("Depois")
        // Both a versionCode equal to the app's and text that is not JSON must make check return
        // null.
        for (json in listOf("""{"versionCode":1,"apkUrl":"http://127.0.0.1/x.apk"}""", "não é json")) {
            server.updateJsonOverride = json
            assertNull(kotlinx.coroutines.runBlocking { OnBestUpdateManager.check(rule.activity) })
        }
    }

    @Test
    fun loginLoadsLiveChannelsRemembersTheProfileAndOpensHome() {
        login()
        assertScreen(Screen.HOME)
        assertEquals(7, vm.channels.size)
        assertEquals(listOf("Notícias", "Desporto", "Adultos +18"), vm.groups())
        assertRequested("action=get_live_streams")
        assertEquals("tv1", repo.lastLoginUsername())
        assertEquals("http://127.0.0.1:8089", repo.loadLastSuccessfulServer())
        assertTrue(repo.loadPrimaryLastValidatedAt() > 0)
    }

    @Test
    fun wrongPasswordExpiredAccountAndDeadServerAreRefused() {
        // The refused login stays on the login screen, so the same USER and PASSWORD fields are
        // filled again below.
        login("tv1", "errada")
        assertShows("User ou password inválidos.")
        assertScreen(Screen.LOGIN)

        remote.type("USER", "velho")
        remote.type("PASSWORD", "pass2")
        remote.click("ENTRAR COM USER E PASS")
        // The expired account is flagged in the repository, and trying again leaves the app on the
        // login screen.
        assertShows("EXPIRADA")
        assertTrue(repo.isLoginProfileExpired("velho"))
        remote.click("ENTRAR COM USER E PASS")
        assertEquals(Screen.LOGIN, vm.screen)

        // With the server stopped the app reports it as unavailable; once resetServer restarts it,
        // TENTAR NOVAMENTE retries the same credentials.
        stopServer()
        remote.type("USER", "tv1")
        remote.type("PASSWORD", "pass1")
        remote.click("ENTRAR COM USER E PASS")
        assertShows("SERVIDOR TEMPORARIAMENTE INDISPONÍVEL")
        resetServer()
        remote.click("TENTAR NOVAMENTE")
        assertShows("TV AO VIVO")
    }

    @Test
    fun savedAccountLogsInByItselfOnTheNextStartAndCanBeDeleted() {
        login()
        repo.saveVodFavoriteIds("tv1", setOf(201))
        // A second view model on the same application acts as the next start, and it must reach
        // home from the saved profile within 50 × 100 ms.
        val next = TVPlayerViewModel(ApplicationProvider.getApplicationContext())
        for (i in 0 until 50) if (next.screen != Screen.HOME) remote.waitMs(100)
        assertEquals(Screen.HOME, next.screen)
        assertEquals("tv1", next.sessionUsername)
        rule.runOnUiThread { vm.logout() }
        assertShows("tv1")
        // Deleting the profile must also remove that user's data, shown by the VOD favourite saved
        // above.
        vm.deleteLoginProfile("tv1")
        assertTrue(repo.loadLoginProfiles().isEmpty())
        assertTrue(repo.loadVodFavoriteIds("tv1").isEmpty())
    }

    @Test
    fun backOnHomeAsksToLeaveAndSimClosesTheApp() {
        login()
        remote.key("BACK")
        assertShows("SAIR DA ONBEST TV?")
        remote.click("SIM")
        assertTrue(rule.activity.isFinishing)
    }

    @Test
    fun homeOpensEveryScreen() {
        login()
        // Each home label must open its screen, and BACK must return home without finishing the
        // activity.
        for ((label, screen) in listOf(
            "TV AO VIVO" to Screen.LIVE, "GUIA TV" to Screen.GUIDE, "CATCH UP" to Screen.CATCHUP,
            "FILMES" to Screen.VOD, "SÉRIES" to Screen.SERIES, "FAVORITOS" to Screen.FAVORITES,
            "RECENTES" to Screen.RECENTS, "PESQUISA" to Screen.SEARCH, "DEFINIÇÕES" to Screen.SETTINGS
        )) {
            remote.click(label)
            assertScreen(screen)
            remote.key("BACK")
            assertScreen(Screen.HOME)
        }
        assertFalse(rule.activity.isFinishing)
    }
}
