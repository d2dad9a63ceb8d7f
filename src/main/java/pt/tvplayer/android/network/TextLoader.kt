/*
 * Downloads a text document over HTTP or HTTPS and returns it as a trimmed UTF-8 string. load
 * checks the scheme and sets up a GET connection. It rejects non-2xx responses with a short
 * excerpt of the error body, reads the whole body through readAllBytes and passes it to
 * decodePossiblyGzip. That step decompresses when magic bytes, Content-Encoding or a .gz path
 * point to gzip. The connection is disconnected in a finally block on success or failure.
 */
package pt.tvplayer.android.network

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPInputStream

object TextLoader {
    fun load(url: String): String {
        val trimmed = url.trim()
        // The prefix check is case-sensitive and runs before any connection is opened, so a bad
        // scheme throws IllegalArgumentException without network access.
        require(trimmed.startsWith("http://") || trimmed.startsWith("https://")) {
            "URL inválida. Use http:// ou https://"
        }

        val connection = (URL(trimmed).openConnection() as HttpURLConnection).apply {
            connectTimeout = 20000
            readTimeout = 60000
            instanceFollowRedirects = true
            requestMethod = "GET"
            setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android TV) AppleWebKit/537.36 NETSAT/4.0.8")
            setRequestProperty("Accept", "application/xml,text/xml,text/plain,*/*")
            setRequestProperty("Accept-Encoding", "gzip")
            setRequestProperty("Connection", "close")
        }

        try {
            val code = connection.responseCode
            if (code !in 200..299) {
                val errorText = runCatching {
                    // The excerpt is capped at 180 characters. A missing or unreadable error
                    // stream gives an empty excerpt, so the message is just "HTTP 404".
                    connection.errorStream?.bufferedReader()?.use { it.readText().take(180) }.orEmpty()
                }.getOrDefault("")
                throw IllegalStateException("HTTP $code${if (errorText.isBlank()) "" else ": ${errorText.replace("\n", " ")}"}")
            }

            val rawBytes = connection.inputStream.use { input -> readAllBytes(input) }
            if (rawBytes.isEmpty()) throw IllegalStateException("O servidor devolveu um ficheiro vazio.")

            val decoded = decodePossiblyGzip(
                bytes = rawBytes,
                contentEncoding = connection.contentEncoding.orEmpty(),
                url = trimmed
            )

            // A leading byte-order mark is removed before trimming, so a body holding only a BOM
            // and whitespace counts as empty.
            val text = decoded.toString(Charsets.UTF_8).removePrefix("\uFEFF").trim()
            if (text.isBlank()) throw IllegalStateException("O servidor devolveu conteúdo vazio.")
            return text
        } finally {
            connection.disconnect()
        }
    }

    private fun readAllBytes(source: InputStream): ByteArray {
        val output = ByteArrayOutputStream()
        val buffer = ByteArray(16 * 1024)
        BufferedInputStream(source).use { input ->
            while (true) {
                val len = input.read(buffer)
                if (len <= 0) break
                output.write(buffer, 0, len)
            }
        }
        return output.toByteArray()
    }

    private fun decodePossiblyGzip(
        bytes: ByteArray,
        contentEncoding: String,
        url: String
    ): ByteArray {
        val isGzipByMagic = bytes.size >= 2 &&
            ((bytes[0].toInt() and 0xff) == 0x1f) &&
            ((bytes[1].toInt() and 0xff) == 0x8b)
        val isGzipByEncoding = contentEncoding.contains("gzip", ignoreCase = true)
        // The query string is dropped first, so "epg.xml.gz?x=1" still counts as gzip.
        val isGzipByUrl = url.substringBefore('?').endsWith(".gz", ignoreCase = true)
        if (!isGzipByMagic && !isGzipByEncoding && !isGzipByUrl) return bytes

        // Only fail when the magic bytes prove the payload is gzip; otherwise fall back to the raw bytes.
        return runCatching {
            GZIPInputStream(ByteArrayInputStream(bytes)).use { readAllBytes(it) }
        }.getOrElse {
            if (isGzipByMagic) throw IllegalStateException("Não foi possível descomprimir o ficheiro EPG.")
            bytes
        }
    }
}
