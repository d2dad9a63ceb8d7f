/*
 * Runs TextLoader.load against real local HTTP servers. The StandInServer covers a successful
 * playlist download and HTTP error statuses. A bare HttpServer serves fixed byte bodies to check
 * gzip detection, trimming and empty-body rules. Failures are expected as IllegalStateException,
 * and the failure helper returns their message so the status text can be matched.
 */
package pt.tvplayer.android.network

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import pt.tvplayer.android.stubs.StandInServer

class TextLoaderTest {
    /**
     * use closes the GZIPOutputStream before toByteArray runs, so the gzip trailer is already in
     * the buffer.
     */
    private fun gzip(text: String): ByteArray =
        ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()

    private fun failure(url: String) = assertThrows(IllegalStateException::class.java) { TextLoader.load(url) }.message.orEmpty()

    @Test
    fun loadsGzipEncodedTextFromTheStandInAndReportsHttpErrors() {
        // Port 0 lets the server bind any free port. baseUrl then carries the port it actually
        // got.
        val server = StandInServer(port = 0).start()
        try {
            // The URL has spaces on both sides, and the load is still expected to succeed.
            val text = TextLoader.load(" ${server.baseUrl}/get.php?username=tv1&password=pass1 ")
            assertTrue(text.startsWith("#EXTM3U\n#EXTINF"))
            assertTrue(text.contains("Notícias 24"))
            // A 401 is reported as just "HTTP 401". The 404 below also carries the response body
            // after ": ".
            assertEquals("HTTP 401", failure("${server.baseUrl}/get.php?username=tv1&password=wrong"))
            val notFound = failure("${server.baseUrl}/nada")
            assertTrue(notFound, notFound.startsWith("HTTP 404: ") && notFound.contains("Não encontrado"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun decodesByMagicBytesFallsBackToRawBytesAndRejectsEmptyOrBrokenBodies() {
        // Decoding is chosen by leading bytes, not by path. /raw is gzip without a .gz name, and
        // /list.gz is plain text. /broken has the gzip magic bytes but no valid stream after them.
        // /blank holds only a BOM and whitespace.
        val bodies = mapOf(
            "/raw" to gzip("\uFEFF <tv/>\n"),
            "/list.gz" to "#EXTM3U plain".toByteArray(),
            "/broken" to byteArrayOf(0x1f, 0x8b.toByte(), 1, 2, 3),
            "/empty" to ByteArray(0),
            "/blank" to "\uFEFF \n\t ".toByteArray(),
        )
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { ex ->
            val body = bodies.getValue(ex.requestURI.path)
            // With HttpServer, a length of -1 sends no body at all, while 0 would switch to
            // chunked encoding.
            ex.sendResponseHeaders(200, if (body.isEmpty()) -1 else body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        http.start()
        try {
            val base = "http://127.0.0.1:${http.address.port}"
            // After gunzip, the BOM and the surrounding whitespace are stripped.
            assertEquals("<tv/>", TextLoader.load("$base/raw"))
            assertEquals("#EXTM3U plain", TextLoader.load("$base/list.gz?x=1"))
            assertTrue(failure("$base/broken").contains("descomprimir"))
            assertTrue(failure("$base/empty").contains("ficheiro vazio"))
            assertTrue(failure("$base/blank").contains("conteúdo vazio"))
        } finally {
            http.stop(0)
        }
        // A non-HTTP scheme fails with IllegalArgumentException rather than the
        // IllegalStateException used for HTTP and content failures.
        assertThrows(IllegalArgumentException::class.java) { TextLoader.load("ftp://h/list.m3u") }
    }
}
