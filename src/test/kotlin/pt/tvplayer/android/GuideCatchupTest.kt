/*
 * Drives the guide and catch-up screens as tv1, checking both the screen text and the requests
 * StandInServer received. Each assertRequested takes the requests gathered since the previous
 * check, so the order of clicks and checks decides which request must show up.
 */
package pt.tvplayer.android

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import pt.tvplayer.android.data.Screen

/** J10 guide, J11 catch-up. */
class GuideCatchupTest : AppTest() {

    @Test
    fun guideShowsNowAndNextAndRefetchesTheXmltv() {
        login()
        assertRequested("GET /xmltv.php?username=tv1&password=pass1")
        remote.click("GUIA TV")
        assertShows("Notícias 24 — ")
        assertShows("A seguir:")
        // Drops the requests made while opening the guide, so the next check only passes on a
        // fetch caused by the refresh button.
        server.takeNewRequests()
        remote.click("Atualizar EPG")
        assertRequested("GET /xmltv.php?username=tv1&password=pass1")
        assertTrue(repo.userCachedEpgUpdatedAt("tv1") > 0)
    }

    @Test
    fun catchupListsArchiveChannelsDaysAndPlaysAPastProgrammeThenTheNext() {
        // Set before login; AppTest's rule clears this property again before every test.
        System.setProperty("stubs.clipSeconds", "3")
        login()
        remote.click("CATCH UP")
        assertShows("↶ 7 dias")
        assertNotShown("Arena Mais")
        remote.click("Notícias 24")
        assertScreen(Screen.CATCHUP_PROGRAMMES)
        assertRequested("action=get_simple_data_table&stream_id=101")
        remote.click("Ontem")
        remote.waitMs(300)
        val programme = vm.catchupProgrammesOfDay(1).first()
        remote.click(programme.title)
        assertScreen(Screen.CATCHUP_PLAYER)
        // The timeshift path carries the length in whole minutes and the start in Lisbon time; a
        // programme 2,700,000 ms long gives 45.
        val minutes = (programme.stopMillis - programme.startMillis) / 60_000
        val lisbon = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("Europe/Lisbon") }
        assertRequested("GET /timeshift/tv1/pass1/$minutes/${lisbon.format(programme.startMillis)}/101")
        remote.waitMs(4500)
        assertNotShown("O servidor não conseguiu abrir")
        // After the long wait the following programme is requested, starting at the old stop time.
        assertRequested("GET /timeshift/tv1/pass1/$minutes/${lisbon.format(programme.stopMillis)}/101")
        assertEquals(programme.stopMillis, vm.selectedCatchupProgramme!!.startMillis)
        remote.key("DPAD_CENTER")
        assertShows("PAUSA")
        assertShows("Recuar 30 segundos")
        remote.key("BACK")
        assertScreen(Screen.CATCHUP_PROGRAMMES)
    }
}
