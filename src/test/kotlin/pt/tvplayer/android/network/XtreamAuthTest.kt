/*
 * Checks XtreamAuth.authenticate and authenticateFast against a StandInServer that is started
 * before each test and stopped after it. A bare HttpServer is used where the API must answer with
 * non-JSON. authenticate reports problems through the result's ok flag and status text instead of
 * throwing, and the status has an "API: " prefix when the failure comes from the API step. The URL
 * builders are checked as plain string functions.
 */
package pt.tvplayer.android.network

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pt.tvplayer.android.stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
class XtreamAuthTest {
    private lateinit var server: StandInServer

    /**
     * Port 0 gives each test its own free port, which is read back through baseUrl and boundPort.
     */
    @Before fun start() { server = StandInServer(port = 0).start() }

    @After fun stop() = server.stop()

    @Test
    fun activeAccountGivesServerDetails() {
        // Seconds taken before and after the call bracket the expiry the server computes.
        val before = System.currentTimeMillis() / 1000
        val result = XtreamAuth.authenticate(server.baseUrl + "/", "tv1", "pass1")
        val after = System.currentTimeMillis() / 1000
        assertTrue(result.status, result.ok)
        // The trailing slash passed in is trimmed from the stored base URL.
        assertEquals(server.baseUrl, result.baseUrl)
        assertEquals("http://127.0.0.1:${server.boundPort}", result.streamBaseUrl)
        assertEquals("Europe/Lisbon", result.serverTimeZone)
        assertEquals("Active", result.status)
        assertEquals(XtreamAuth.playlistUrl(server.baseUrl, "tv1", "pass1"), result.playlistUrl)
        val exp = result.expiryTimestamp!!
        // The expected expiry is about 30 days (2,592,000 seconds) after the call. The lower bound
        // allows 60 seconds of slack before the "before" reading.
        assertTrue("exp_date $exp", exp in before - 60 + 30 * 86_400L..after + 30 * 86_400L)
    }

    @Test
    fun refusedAccountsAreNotOk() {
        val wrong = XtreamAuth.authenticate(server.baseUrl, "tv1", "wrong")
        // A refused login keeps the API message behind the "API: " prefix.
        assertEquals(false to "API: Não autenticado", wrong.ok to wrong.status)
        val expired = XtreamAuth.authenticate(server.baseUrl, "velho", "pass2")
        assertEquals(false to "API: Expired", expired.ok to expired.status)
        val expiredFast = XtreamAuth.authenticateFast(server.baseUrl, "velho", "pass2")
        // authenticateFast returns the bare "Expired" status, without the "API: " prefix.
        assertEquals(false to "Expired", expiredFast.ok to expiredFast.status)
    }

    @Test
    fun unreachableServerIsNotOk() {
        // The socket is closed as soon as its port is read, so the connection below is expected to
        // be refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        val result = XtreamAuth.authenticate("http://127.0.0.1:$closedPort", "tv1", "pass1")
        assertFalse(result.ok)
        // The status names the exception's simple class name after "API: ".
        assertTrue(result.status, result.status.startsWith("API: ConnectException"))
        val noScheme = XtreamAuth.authenticate(server.baseUrl.removePrefix("http://"), "tv1", "pass1")
        assertFalse(noScheme.ok)
        assertTrue(noScheme.status, noScheme.status.startsWith("API: MalformedURLException"))
    }

    @Test
    fun playlistFallbackAcceptsTsThenM3u8WhenTheApiIsNotJson() {
        // The handler reads this var on each request, so reassigning it between calls changes
        // which output the server answers.
        var servedOutputs = setOf("ts")
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val query = ex.requestURI.rawQuery.orEmpty()
            val body = when {
                // The API answers with HTML, so authenticate has to fall back to probing playlist
                // URLs.
                ex.requestURI.path == "/player_api.php" -> "<html>oops</html>"
                servedOutputs.any { query.endsWith("output=$it") } -> "#EXTM3U\n#EXTINF:-1,A\nhttp://x/1.ts\n"
                else -> ""
            }.toByteArray()
            // Any output that is not served gets a 404 with no body.
            ex.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        http.start()
        try {
            val base = "http://127.0.0.1:${http.address.port}"
            val byTs = XtreamAuth.authenticate("$base/", "u", "p")
            // With only ts served, login succeeds through the playlist. Both base URLs are the
            // base with its trailing slash trimmed.
            assertEquals(listOf(true, base, base), listOf(byTs.ok, byTs.baseUrl, byTs.streamBaseUrl))
            assertEquals(XtreamAuth.playlistUrl(base, "u", "p", "ts"), byTs.playlistUrl)
            servedOutputs = setOf("m3u8")
            // Once ts returns 404, the m3u8 playlist URL is the one accepted.
            assertEquals(XtreamAuth.playlistUrl(base, "u", "p", "m3u8"), XtreamAuth.authenticate(base, "u", "p").playlistUrl)
            servedOutputs = emptySet()
            val none = XtreamAuth.authenticate(base, "u", "p")
            // When neither output is served, the result is not ok and keeps the non-JSON API
            // message.
            assertEquals(false to "API: Resposta API não JSON", none.ok to none.status)
        } finally {
            http.stop(0)
        }
    }

    @Test
    fun urlBuildersTrimTheBaseEncodeCredentialsAndDefaultExtensions() {
        val b = "http://h:8/"
        // " u s " is trimmed and then form-encoded to u+s. The & in the password becomes %26, and
        // the base's trailing slash is dropped.
        assertEquals("http://h:8/xmltv.php?username=u+s&password=p%261", XtreamAuth.xmltvUrl(b, " u s ", "p&1"))
        // The default playlist URL asks for type m3u_plus and output ts.
        assertEquals("http://h:8/get.php?username=u&password=p&type=m3u_plus&output=ts", XtreamAuth.playlistUrl(b, "u", "p"))
        assertEquals("http://h:8/live/u/p/5.ts", XtreamAuth.liveStreamUrl(b, "u", "p", 5))
        // An empty extension gives ts for live streams. Blank or empty extensions give mp4 for
        // movies and series.
        assertEquals("http://h:8/live/u/p/5.ts", XtreamAuth.liveStreamUrl(b, "u", "p", 5, ""))
        assertEquals("http://h:8/movie/u/p/7.mp4", XtreamAuth.vodStreamUrl(b, "u", "p", 7, " "))
        assertEquals("http://h:8/series/u/p/9.mp4", XtreamAuth.seriesStreamUrl(b, "u", "p", 9, ""))
    }
}
