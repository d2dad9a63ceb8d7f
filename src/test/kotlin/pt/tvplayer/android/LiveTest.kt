/*
 * Walks live TV as user tv1: opening a group's channel, the parental PIN gate on the adult group,
 * and the favourites, recents and search screens. The stream request path shows which channel was
 * opened. The repository shows which channel was remembered.
 */
package pt.tvplayer.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import pt.tvplayer.android.data.Screen

/** J8 live TV, J9 live player, J14 favourites, J15 recents, J16 search. */
class LiveTest : AppTest() {

    @Test
    fun channelOfAGroupPlaysItsStreamAndBackReturnsToLive() {
        login()
        remote.click("TV AO VIVO")
        assertShows("Notícias 24")
        remote.click("Desporto")
        assertShows("Arena Mais")
        remote.click("Arena Mais")
        assertScreen(Screen.PLAYER)
        assertRequested("GET /live/tv1/pass1/105.ts")
        assertShows("RÁDIO")
        remote.waitMs(3000)
        // assertNotShown gives a message about a second to go away, so only a lasting error fails
        // the test.
        assertNotShown("A restabelecer ligação")
        assertNotShown("Canal indisponível")
        remote.key("DPAD_CENTER")
        assertShows("FORMATO DA IMAGEM")
        remote.key("BACK")
        assertNotShown("FORMATO DA IMAGEM")
        // The first BACK only closes the picture-format panel; this second one leaves the player.
        remote.key("BACK")
        assertScreen(Screen.LIVE)
        // The remembered channel is stored as "live-" plus the stream id, matching the 105.ts
        // request above.
        assertEquals("live-105", repo.loadLastLiveChannel("tv1"))
    }

    @Test
    fun adultGroupAsksTheParentalPin() {
        login()
        remote.click("DEFINIÇÕES")
        remote.type("Novo PIN", "1234")
        remote.click("GUARDAR PIN")
        remote.key("BACK")
        remote.click("TV AO VIVO")
        remote.click("Adultos +18")
        assertShows("🔒 ÁREA RESTRITA")
        remote.type("PIN parental", "0000")
        remote.click("CONTINUAR")
        assertShows("PIN errado.")
        remote.type("PIN parental", "1234")
        remote.click("CONTINUAR")
        assertShows("Noite Privada")
        assertNotShown("🔒 ÁREA RESTRITA")

        remote.key("BACK")
        remote.click("PESQUISA")
        remote.type("Nome, categoria ou número do canal", "noite")
        remote.click("VER")
        assertShows("🔒 ÁREA RESTRITA")
        // Opening the adult channel from search must reach no stream before the PIN is given; this
        // call also empties the request log for the check below.
        assertFalse(server.takeNewRequests().any { it.contains("/106") })
        remote.type("PIN parental", "1234")
        remote.click("CONTINUAR")
        assertScreen(Screen.PLAYER)
        assertRequested("GET /live/tv1/pass1/106.ts")
    }

    @Test
    fun favouriteRecentAndSearchedChannels() {
        login()
        remote.click("TV AO VIVO")
        assertShows("Notícias 24")
        remote.click("☆")
        remote.key("BACK")
        remote.click("FAVORITOS")
        assertShows("Notícias 24")
        remote.click("★")
        assertShows("IR PARA TV AO VIVO")
        remote.key("BACK")

        remote.click("PESQUISA")
        remote.type("Nome, categoria ou número do canal", "arena")
        assertShows("Arena Mais")
        remote.click("VER")
        assertScreen(Screen.PLAYER)
        remote.key("BACK")
        assertScreen(Screen.SEARCH)
        remote.key("BACK")
        remote.click("RECENTES")
        assertShows("Arena Mais")
        // Clears the requests from the earlier search playback, so the check below needs a fresh
        // request made from the recents list.
        server.takeNewRequests()
        remote.click("Arena Mais")
        assertScreen(Screen.PLAYER)
        assertRequested("GET /live/tv1/pass1/105.ts")
    }
}
