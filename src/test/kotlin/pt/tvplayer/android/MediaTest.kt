/*
 * Covers movies and series with the clip property set to 4 before each test. The movie test starts
 * with a failed list load while the server is down, then opens details and resumes playback with
 * saved progress. The series test plays an episode of season 2 and takes the next episode offered
 * at its end. Each stream is identified by the request path StandInServer received.
 */
package pt.tvplayer.android

import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Test
import pt.tvplayer.android.data.Screen

/** J12 movies, J13 series. */
class MediaTest : AppTest() {

    @Before
    fun shortClips() {
        System.setProperty("stubs.clipSeconds", "4")
    }

    @Test
    fun movieDetailsComeFromVodInfoAndItsStreamPlaysAndShowsProgress() {
        login()
        // With the server stopped the movie list fails to load; resetServer restarts it, and BACK
        // then FILMES load the list again.
        stopServer()
        remote.click("FILMES")
        assertShows("Não foi possível carregar os filmes.")
        resetServer()
        remote.key("BACK")
        remote.click("FILMES")
        assertShows("O Último Comboio")
        remote.click("O Último Comboio")
        assertScreen(Screen.VOD_DETAILS)
        assertRequested("action=get_vod_info&vod_id=201")
        remote.waitMs(300)
        assertTrue(vm.selectedVodDetails!!.backdropUrl.endsWith("backdrop_201.jpg"))
        remote.click("VER FILME")
        assertScreen(Screen.VOD_PLAYER)
        assertRequested("GET /movie/tv1/pass1/201.mp4")
        // Leaves the movie after 1.5 s of a 4 s clip, so a partial position is saved; that
        // position shows as CONTINUAR on the details and as a percentage at the end of the list
        // row.
        remote.waitMs(1500)
        remote.key("BACK")
        assertScreen(Screen.VOD_DETAILS)
        assertShows("CONTINUAR (")
        remote.key("BACK")
        assertTrue(remote.screen(), remote.lines().any { it.contains("O Último Comboio") && it.endsWith("%") })
        remote.click("O Último Comboio")
        remote.click("CONTINUAR (")
        assertTrue(remote.waitFor("FILME TERMINADO"))
        remote.click("VOLTAR A FILMES")
        assertShows("✓ VISTO")
    }

    @Test
    fun seriesEpisodesBySeasonPlayAndTheNextOneIsOffered() {
        login()
        remote.click("SÉRIES")
        assertShows("Vizinhos do Quinto Andar")
        remote.click("Vizinhos do Quinto Andar")
        assertScreen(Screen.SERIES_EPISODES)
        assertRequested("action=get_series_info&series_id=301")
        assertShows("TEMPORADA 2")
        remote.click("TEMPORADA 2")
        val episode = vm.episodes.first { it.season == 2 }
        assertShows("NÃO VISTO")
        remote.click(episode.title)
        assertScreen(Screen.SERIES_PLAYER)
        assertRequested("GET /series/tv1/pass1/${episode.id}.mp4")
        assertTrue(remote.waitFor("PRÓXIMO EPISÓDIO"))
        remote.click("VER PRÓXIMO")
        // The next episode is expected to have the id one above the episode just played.
        assertRequested("GET /series/tv1/pass1/${episode.id + 1}.mp4")
        remote.key("BACK")
        assertScreen(Screen.SERIES_EPISODES)
        assertShows("✓ VISTO")
    }
}
