/*
 * Tests LocalRepository directly against the tv_player shared preferences, covering login and M3U
 * profiles, hidden groups, cached content, VOD progress, recents, the processed EPG snapshot and
 * per-user cleanup. Writes go through repo and most reads through fresh(), a new instance. That
 * way each check shows the value came back from the preferences, not from state held in the
 * object.
 */
package pt.tvplayer.android.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.tvplayer.android.data.LocalRepository.LoginProfile
import pt.tvplayer.android.data.LocalRepository.M3uProfile

@RunWith(RobolectricTestRunner::class)
class LocalRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE)
    private val repo = LocalRepository(context)

    private fun fresh() = LocalRepository(context)

    @Test
    fun loginProfilesMigrateFromSingleLoginAndReplaceByCaseInsensitiveUser() {
        // Seeds the single-login keys directly; loadLogin returns them, and the profile list then
        // holds that one entry.
        prefs.edit().putString("login_user", "Ana").putString("login_pass", "x").commit()
        assertEquals(LocalRepository.SavedLogin("Ana", "x", true), repo.loadLogin())
        assertEquals(listOf(LoginProfile("Ana", "x")), fresh().loadLoginProfiles())

        // Names are trimmed and compared without case, so " ANA " replaces the first profile in
        // its place with the new spelling and password, and a blank name is not saved.
        repo.saveLoginProfile(" ANA ", "y")
        repo.saveLoginProfile("bob", "z")
        repo.saveLoginProfile("  ", "ignored")
        assertEquals(listOf(LoginProfile("ANA", "y"), LoginProfile("bob", "z")), fresh().loadLoginProfiles())
        assertEquals("bob", fresh().loadLogin().username)

        // Deleting the last-used user clears lastLoginUsername, and loadLogin falls back to the
        // remaining profile.
        repo.deleteLoginProfile("BOB")
        assertEquals("", repo.lastLoginUsername())
        assertEquals(LocalRepository.SavedLogin("ANA", "y", true), fresh().loadLogin())
    }

    @Test
    fun expiredFlagIgnoresCaseAndSpacesAndGoesWithTheProfile() {
        repo.saveLoginProfile("Bob", "z")
        repo.markLoginProfileExpired("Bob")
        // The expired flag uses the same trimmed, case-insensitive key, and deleting the profile
        // drops the flag with it.
        assertTrue(fresh().isLoginProfileExpired(" bob "))
        repo.clearLoginProfileExpired("BOB")
        assertFalse(repo.isLoginProfileExpired("Bob"))
        repo.markLoginProfileExpired("Bob")
        repo.deleteLoginProfile("bob")
        assertFalse(repo.isLoginProfileExpired("Bob"))
    }

    @Test
    fun m3uProfileReplacesByUrlOrNameKeepingPinAndSourceDetails() {
        repo.saveM3uProfile("Casa", "http://a/l.m3u", " http://a/epg.xml ", "h1")
        assertEquals(listOf(M3uProfile("Casa", "http://a/l.m3u", "http://a/epg.xml", "h1")), fresh().loadM3uProfiles())
        repo.saveM3uProfile("casa", "http://b/l.m3u", "http://b/epg")          // same name
        repo.saveM3uProfile("Rua", "HTTP://B/L.M3U")                           // same url
        // A blank name falls back to "Lista M3U", and a blank URL saves nothing.
        repo.saveM3uProfile(" ", "http://c/l.m3u")
        repo.saveM3uProfile("x", "  ")
        assertEquals(
            listOf(M3uProfile("Rua", "HTTP://B/L.M3U", "", "h1"), M3uProfile("Lista M3U", "http://c/l.m3u")),
            fresh().loadM3uProfiles()
        )

        // Saving a plain M3U over an Xtream entry's URL renames it and replaces its EPG. It keeps
        // the XTREAM type, the server without its trailing slash, and the trimmed user and
        // password.
        repo.saveXtreamProfile("", "http://s/get.php", "http://s/xmltv.php", "http://s/", " u ", "p")
        repo.saveM3uProfile("Renamed", "http://s/get.php", "http://s/epg2")
        val xtream = fresh().loadM3uProfiles().last()
        assertEquals(M3uProfile("Renamed", "http://s/get.php", "http://s/epg2", "", "XTREAM", "http://s", "u", "p"), xtream)
    }

    @Test
    fun hiddenGroupsRoundTripAndGoWithTheDeletedProfile() {
        val url = "http://a/l.m3u"
        val groups = setOf("Desporto, Futebol", "Filmes e Séries", "A")
        repo.saveM3uProfile("Casa", url)
        // Group names stay whole even with commas inside; only outer spaces are trimmed, and the
        // URL is trimmed on lookup too.
        repo.saveHiddenM3uGroups(url, groups + " Notícias ")
        repo.saveHiddenM3uGroups("http://other", setOf("X"))
        assertEquals(groups + "Notícias", fresh().loadHiddenM3uGroups(" $url "))

        repo.deleteM3uProfile(url)
        assertTrue(repo.loadM3uProfiles().isEmpty())
        assertTrue(fresh().loadHiddenM3uGroups(url).isEmpty())
        assertEquals(setOf("X"), repo.loadHiddenM3uGroups("http://other"))
    }

    @Test
    fun configCachedPlaylistAndEpgUseSeparateKeys() {
        val config = PlaylistConfig("Lista", "http://m3u", "http://epg")
        repo.saveConfig(config)
        repo.saveCachedPlaylist("#EXTM3U cached")
        repo.saveCachedEpg("<tv/>")
        repo.saveGlobalEpgUrl(" http://global ")
        val back = fresh()
        assertEquals(config, back.loadConfig())
        assertEquals("#EXTM3U cached", back.loadCachedPlaylist())
        assertEquals("<tv/>", back.loadCachedEpg())
        assertEquals("http://global", back.loadGlobalEpgUrl())

        // clearContentCache empties the cached playlist and EPG but keeps the saved config.
        back.clearContentCache()
        assertEquals("", repo.loadCachedPlaylist())
        assertEquals("", repo.loadCachedEpg())
        assertEquals(config, repo.loadConfig())
    }

    @Test
    fun vodProgressIsClampedAndInvalidKeysIgnored() {
        // Position is raised to 0 and capped at a positive duration, so 9,000 of 6,000 gives 6,000
        // and -5 gives 0. A duration of -1 is stored as 0 and leaves 7,000 uncapped, and the user
        // name ignores case.
        repo.saveVodProgress("ana", 5, 9_000, 6_000)
        assertEquals(6_000L to 6_000L, repo.loadVodProgress("ANA", 5))
        repo.saveVodProgress("ana", 5, -5, 6_000)
        assertEquals(0L to 6_000L, repo.loadVodProgress("ana", 5))
        repo.saveVodProgress("ana", 5, 7_000, -1)
        assertEquals(7_000L to 0L, repo.loadVodProgress("ana", 5))
        // An id of 0 is not stored, so loading it gives 0 and 0.
        repo.saveVodProgress("ana", 0, 1, 2)
        assertEquals(0L to 0L, repo.loadVodProgress("ana", 0))
    }

    @Test
    fun recentsKeepTheFirstTwenty() {
        // Of 25 recents only the first twenty, c1 to c20, are kept.
        repo.saveRecent((1..25).map { "c$it" })
        assertEquals((1..20).map { "c$it" }, fresh().loadRecent())
    }

    @Test
    fun processedEpgSnapshotIsKeyedBySourceTime() {
        val now = EpgProgramme("ch1", "Agora", 1_000, 2_000, "d", "Canal 1", "2024-01-01 10:00:00", false)
        val next = EpgProgramme("ch2", "Depois", 2_000, 3_000)
        val data = mapOf("ch1" to NowNext(now = now), "ch2" to NowNext(next = next))
        // Saves with an empty map or a source time of 0 are ignored, so the first snapshot
        // survives. Loading trims and case-folds the name, and any other source time, such as 999,
        // finds nothing.
        repo.saveUserProcessedEpgSnapshot("Ana", data, 1_000L)
        repo.saveUserProcessedEpgSnapshot("Ana", emptyMap(), 1_000L)
        repo.saveUserProcessedEpgSnapshot("Ana", mapOf("ch3" to NowNext()), 0L)
        assertEquals(data, fresh().loadUserProcessedEpgSnapshot(" ana ", 1_000L))
        assertTrue(repo.loadUserProcessedEpgSnapshot("ana", 999L).isEmpty())
    }

    @Test
    fun clearUserDataRemovesOnlyThatUsersKeys() {
        val prog = listOf(EpgProgramme("c", "T", 1_000, 2_000))
        for (user in listOf("ana", "bob")) {
            repo.saveUserCachedEpg(user, "<tv/>")
            repo.saveUserProcessedEpgSnapshot(user, mapOf("c" to NowNext(now = prog[0])), 1_000L)
            repo.saveDirectEpgWindow(user, 7, prog)
            repo.saveLastLiveChannel(user, "live-7")
            repo.saveSeriesFavoriteIds(user, setOf(1))
            repo.saveVodFavoriteIds(user, setOf(2))
            repo.saveWatchedIds(user, "vod", setOf(3))
            repo.saveWatchedIds(user, "series", setOf(4))
            repo.saveVodProgress(user, 5, 10, 20)
            repo.saveEpisodeProgress(user, 6, 10, 20)
        }
        repo.saveConfig(PlaylistConfig("Lista", "http://m3u"))
        val before = prefs.all.keys.toSet()

        repo.clearUserData(" ANA ")

        // A user's keys carry "_" plus the hash code of the trimmed, lowercase name, followed by
        // "_" or the key's end. Every removed key must match that pattern, and none that matches
        // may remain.
        val anaHash = "ana".hashCode().toString()
        val gone = before - prefs.all.keys
        assertTrue(gone.isNotEmpty())
        assertTrue("removed another user's key: $gone", gone.all { Regex("_${anaHash}(_|$)").containsMatchIn(it) })
        val left = prefs.all.keys.filter { Regex("_${anaHash}(_|$)").containsMatchIn(it) }
        assertTrue("left behind: $left", left.isEmpty())
        assertEquals("<tv/>", repo.loadUserCachedEpg("bob"))
        assertEquals(10L to 20L, repo.loadEpisodeProgress("bob", 6))
        assertEquals(PlaylistConfig("Lista", "http://m3u"), repo.loadConfig())
    }
}
