/*
 * Drives TVPlayerViewModel directly to check its rules for parental and profile PINs, recents,
 * favourites, search, catchup and episode URLs, playback progress, the sleep timer and device
 * activation. It also checks the top-level playerScreenRequestReconnect helper against Compose
 * state holders. Each test sets the view model's public fields, such as channels, session
 * credentials or episodes, before calling the method under test. Some tests read vm.repo back to
 * confirm that state was persisted.
 */
package pt.tvplayer.android.ui

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlinx.coroutines.launch
import org.junit.runner.RunWith
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.data.EpisodeItem
import pt.tvplayer.android.data.Screen

/** The rules the jobs rest on, through the view model without a screen. */
@RunWith(AndroidJUnit4::class)
class ViewModelRulesTest {
    /**
     * JUnit creates a new test-class instance for each test method, so every test builds its own
     * view model.
     */
    private val vm = TVPlayerViewModel(ApplicationProvider.getApplicationContext())

    /**
     * Gives channel n the id "live-n", the number n, a stream URL ending in n.ts, and the stream
     * id n.
     */
    private fun channel(n: Int, group: String = "Notícias", name: String = "Canal $n") =
        Channel("live-$n", n, name, "http://s/live/u/p/$n.ts", group, streamId = n)

    @Test
    fun parentalPinGuardsAdultGroupsAndChannels() {
        vm.channels = listOf(channel(1), channel(2, "Adultos +18"))
        // Choosing the adult group does not switch to it. The group is held as pending until a PIN
        // is accepted.
        vm.setSelectedGroup("Adultos +18")
        assertEquals("Adultos +18", vm.pendingAdultGroup)
        // No PIN has been set yet, so submitting one leaves the session locked.
        vm.submitParentalPin("1234")
        assertFalse("no PIN set: stays locked", vm.parentalUnlocked)
        // A new PIN must have 4 digits. The setter returns an error message, or null on success.
        assertEquals("O PIN tem 4 dígitos.", vm.setParentalPin("", "12"))
        assertNull(vm.setParentalPin("", "1234"))
        // A wrong current PIN rejects the change, so 1234 remains the PIN.
        assertEquals("PIN atual errado.", vm.setParentalPin("0000", "5555"))
        vm.submitParentalPin("9999")
        assertEquals("PIN errado.", vm.pinError)
        // While locked, the adult group lists no channels.
        assertTrue(vm.channelsOfGroup("Adultos +18").isEmpty())
        // The correct PIN unlocks the session and applies the pending group.
        vm.submitParentalPin("1234")
        assertTrue(vm.parentalUnlocked)
        assertEquals("Adultos +18", vm.selectedGroup)
        assertEquals(1, vm.channelsOfGroup("Adultos +18").size)
        vm.lockParentalSession()
        // After relocking, a single adult channel asks for the PIN again. Accepting it opens the
        // player.
        vm.prepareAdultChannelPin(vm.channels[1])
        vm.submitParentalPin("1234")
        assertEquals(Screen.PLAYER, vm.screen)
        // Clearing the PIN needs the current one. Afterwards no PIN is set.
        assertNull(vm.clearParentalPin("1234"))
        assertFalse(vm.hasParentalPin())
    }

    @Test
    fun reconnectTriesEachCandidateThenStartsOverUpToTheLimit() {
        val attempt = mutableIntStateOf(0)
        val index = mutableIntStateOf(0)
        val generation = mutableIntStateOf(0)
        val message = mutableStateOf("")
        val candidates = vm.liveCandidates(channel(7))
        // The candidates are the .ts URL, then the same URL without an extension.
        assertEquals(listOf("http://s/live/u/p/7.ts", "http://s/live/u/p/7"), candidates)
        // The first call moves from the first candidate to the second.
        playerScreenRequestReconnect(candidates, attempt, message, index, generation, true)
        assertEquals(1, index.intValue)
        // Five more calls keep cycling through the candidates and starting new rounds until the
        // attempt count reaches the limit of 3.
        repeat(5) { playerScreenRequestReconnect(candidates, attempt, message, index, generation, true) }
        assertEquals(3, attempt.intValue)
        assertEquals("A restabelecer ligação… (3/3)", message.value)
        // Pointing at the last candidate with attempt already at 3 makes the next call give up
        // instead of starting a fourth round.
        index.intValue = 1
        playerScreenRequestReconnect(candidates, attempt, message, index, generation, true)
        assertEquals("Canal indisponível de momento.", message.value)
        assertEquals(6, generation.intValue)
    }

    @Test
    fun recentsAreNewestFirstCappedAtTwentyAndSearchFindsNameGroupOrNumber() {
        // Even-numbered channels go in "Desporto" and odd ones in "Notícias".
        vm.channels = (1..22).map { channel(it, if (it % 2 == 0) "Desporto" else "Notícias") }
        vm.channels.forEach { vm.play(it, Screen.LIVE) }
        // Replaying channel 6 moves it to the front instead of adding it twice.
        vm.play(vm.channels[5], Screen.LIVE)
        // Only 20 recents are kept, so channels 1 and 2 fall off the end.
        assertEquals(20, vm.recentChannels().size)
        // The front is 6, just replayed, then 22 and 21, the last two played before it.
        assertEquals(listOf(6, 22, 21), vm.recentChannels().take(3).map { it.number })
        // The recents list is also saved to the repository.
        assertEquals(vm.recent, vm.repo.loadRecent())
        // The match ignores case. Only "Canal 12" contains "canal 12" among channels 1 to 22.
        assertEquals(listOf(12), vm.searchChannels("canal 12").map { it.number })
        // "desp" matches the group of the 11 even channels.
        assertEquals(11, vm.searchChannels("desp").size)
        // Only channels 3 and 13 contain the digit 3, whether matched by number or by name.
        assertEquals(listOf(3, 13), vm.searchChannels("3").map { it.number })
        // A blank query returns nothing rather than every channel.
        assertTrue(vm.searchChannels("  ").isEmpty())
    }

    @Test
    fun favouritesToggleAndPersist() {
        val ch = channel(4)
        vm.channels = listOf(ch)
        vm.toggleFavorite(ch)
        assertEquals(listOf(ch), vm.favoriteChannels())
        // Favourites are saved as channel ids.
        assertEquals(setOf("live-4"), vm.repo.loadFavorites())
        vm.toggleFavorite(ch)
        assertTrue(vm.favoriteChannels().isEmpty())
    }

    @Test
    fun catchupUrlsUseTheServerTimeZoneAndTheProgrammeLength() {
        vm.sessionUsername = "tv1"
        vm.sessionPassword = "pass1"
        vm.loggedInServer = "http://h:1"
        vm.serverTimeZone = "UTC"
        vm.catchupChannel = channel(101)
        val start = 1_700_000_000_000L
        vm.selectedCatchupProgramme = EpgProgramme("x", "T", start, start + 45 * 60_000L)
        val urls = vm.catchupCandidates()
        // 1_700_000_000 s is 2023-11-14 22:13:20 UTC. It is written as "2023-11-14:22-13", seconds
        // dropped, in the server zone. 45 is the programme length in minutes.
        assertEquals("http://h:1/timeshift/tv1/pass1/45/2023-11-14:22-13/101.ts", urls[0])
        // Four different URL forms are tried for one programme.
        assertEquals(4, urls.distinct().size)
        // In the query form, the colon in the start time is percent-encoded.
        assertTrue(urls[2].contains("timeshift.php?username=tv1&password=pass1&stream=101&start=2023-11-14%3A22-13&duration=45"))
        vm.serverTimeZone = "Asia/Tokyo"
        // Tokyo is UTC+9, so the same instant becomes 07:13 the next day.
        assertTrue(vm.catchupCandidates()[0].contains("/2023-11-15:07-13/"))
    }

    @Test
    fun nextCatchupProgrammeFollowsTheEndedOneWhileItIsPast() {
        val now = System.currentTimeMillis()
        val a = EpgProgramme("x", "A", now - 3 * 3_600_000, now - 2 * 3_600_000)
        val b = EpgProgramme("x", "B", now - 2 * 3_600_000, now - 3_600_000)
        val c = EpgProgramme("x", "C", now - 3_600_000, now + 600_000)
        vm.catchupProgrammes = listOf(c, b, a)
        vm.selectedCatchupProgramme = a
        // A has ended, so the next programme is B, which has also ended and can play.
        assertTrue(vm.playNextCatchupProgramme())
        assertEquals("B", vm.selectedCatchupProgramme?.title)
        // C comes after B but is still on air, so the call returns false.
        assertFalse("C is still on air", vm.playNextCatchupProgramme())
    }

    @Test
    fun episodesFollowAcrossSeasonsAndProgressMarksWatched() {
        vm.sessionUsername = "tv1"
        // The list is sorted with the view model's comparators, so playback order follows season,
        // then episode.
        vm.episodes = listOf(EpisodeItem(22, 2, 2, "b"), EpisodeItem(11, 1, 1, "a"), EpisodeItem(21, 1, 2, "c"), EpisodeItem(12, 2, 1, "d"))
            .sortedWith(SeasonThenEpisodeComparator(SeasonComparator()))
        assertEquals(listOf(11, 12, 21, 22), vm.episodes.map { it.id })
        // After the second episode in order, the next is 21, the first of the following season.
        vm.playEpisode(vm.episodes[1])
        assertEquals(21, vm.nextEpisode()?.id)
        vm.playEpisode(vm.episodes[3])
        // The last episode has no next one.
        assertNull(vm.nextEpisode())
        // The direct source is tried first. With no server or password set, the built URL has an
        // empty base and an empty password segment.
        assertEquals(listOf("http://x/e.mkv", "/series/tv1//21.mp4"), vm.episodeCandidates(EpisodeItem(21, 1, 2, "c", directSource = "http://x/e.mkv")).take(2))
        vm.saveEpisodePlaybackProgress(21, 40_000, 100_000)
        // 40,000 of 100,000 ms is 40%, and the position is kept for resuming.
        assertEquals(40, vm.episodeProgressPercent(21))
        assertEquals(40_000, vm.episodeResumePosition(21))
        // 96% counts as watched, and the resume position resets to 0.
        vm.saveEpisodePlaybackProgress(21, 96_000, 100_000)
        assertTrue(vm.isEpisodeWatched(21))
        assertEquals(0, vm.episodeResumePosition(21))
    }

    @Test
    fun moviesResumeUntilWatchedAndTryTheirExtensionFirst() {
        vm.sessionUsername = "tv1"
        vm.saveVodPlaybackProgress(201, 150_000, 1_000_000)
        // 150,000 of 1,000,000 ms is 15%.
        assertEquals(15, vm.vodProgressPercent(201))
        assertEquals(150_000, vm.vodResumePosition(201))
        assertFalse(vm.isVodWatched(201))
        // A position past the duration marks the movie watched. The percentage is capped at 100
        // and resuming starts over.
        vm.saveVodPlaybackProgress(201, 2_000_000, 1_000_000)
        assertTrue(vm.isVodWatched(201))
        assertEquals(100, vm.vodProgressPercent(201))
        assertEquals(0, vm.vodResumePosition(201))
        val item = pt.tvplayer.android.data.VodItem(202, "F", containerExtension = "mkv")
        // The item's own extension is tried before mp4.
        assertEquals(listOf(".mkv", ".mp4"), vm.vodCandidates(item).map { it.substring(it.lastIndexOf('.')) })
    }

    @Test
    fun m3uListsKeepTheirPinAndXtreamLinksKeepTheirCredentials() {
        // A non-HTTP URL is refused. So is a PIN that is not 4 digits.
        assertFalse(vm.saveM3uProfile("A", "ftp://x", "", ""))
        assertFalse(vm.saveM3uProfile("A", "http://x/a.m3u", "", "12"))
        assertTrue(vm.saveM3uProfile("A", "http://x/a.m3u", "http://x/e.xml", "1234"))
        assertTrue(vm.saveM3uProfile("B", "http://h:1/get.php?username=tv1&password=pass1&type=m3u_plus", "", ""))
        val (a, b) = vm.m3uProfiles
        // The PIN is stored as a 64-character hash, not as the four digits.
        assertEquals(64, a.pinHash.length)
        assertEquals("http://x/e.xml", a.epgUrl)
        // A get.php URL with credentials is saved as an Xtream source. The server, username and
        // password are taken from the URL, and the EPG URL is built from them.
        assertEquals(listOf("XTREAM", "http://h:1", "tv1", "pass1"), listOf(b.sourceType, b.xtreamServer, b.xtreamUsername, b.xtreamPassword))
        assertEquals("http://h:1/xmltv.php?username=tv1&password=pass1", b.epgUrl)
        vm.openM3uProfile(a)
        // Opening a PIN-protected profile only marks it as pending.
        assertEquals(a, vm.pendingM3uProfile)
        vm.submitM3uPin("0000")
        assertEquals("PIN errado.", vm.pinError)
        // Deleting A leaves only B in the list.
        vm.deleteM3uProfile(a)
        assertEquals(listOf("B"), vm.m3uProfiles.map { it.name })
    }

    @Test
    fun sleepTimerCountsDownRoundingUpAndExpiresOnce() {
        val model = vm
        // 1,001 ms away rounds up to 2 remaining seconds.
        val deadline = android.os.SystemClock.elapsedRealtime() + 1_001
        kotlinx.coroutines.runBlocking {
            val job = launch { SleepTimerLoop(deadline, model).run() }
            // Yielding lets the loop run its first pass before the assertions.
            kotlinx.coroutines.yield()
            assertEquals(2L, model.sleepTimerRemainingSeconds)
            assertTrue(model.showSleepTimerWarning)
            // Moving the Robolectric clock to the deadline lets the loop finish, so join returns.
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(1_001))
            job.join()
        }
        // After expiry the warning is hidden and the remaining time reads 0.
        assertTrue(model.sleepTimerExpired)
        assertFalse(model.showSleepTimerWarning)
        assertEquals(0L, model.sleepTimerRemainingSeconds)
    }

    @Test
    fun activationCodeHasEightDigits() {
        // A 3-digit code is refused and nothing is stored.
        vm.activateDevice("123", "x")
        assertEquals("O código de ativação tem 8 dígitos.", vm.activationMessage)
        assertEquals("", vm.repo.loadDeviceActivationCode())
    }
}
