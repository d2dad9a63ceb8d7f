/*
 * Authenticates against an Xtream-style server and builds the URLs the player uses for playlists,
 * EPG, VOD, series, live and catch-up streams. Login first calls player_api.php and reads
 * user_info and server_info from the JSON reply. If that fails, authenticate fetches the get.php
 * playlist in ts and then m3u8 output, and accepts the first one whose head looks like M3U.
 * Success yields an AuthResult with the trimmed base URL, a stream base rebuilt from server_info,
 * the credentials, a playlist URL, a status and an expiry. Every URL builder trims trailing
 * slashes from the base and passes credentials through enc, and each network check opens and
 * disconnects its own connection.
 */
package pt.tvplayer.android.network

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import org.json.JSONObject

object XtreamAuth {

    /**
     * Makes a single player API attempt with 3.5 s connect and 5 s read timeouts and no playlist
     * fallback, so a slow server or one that only serves M3U returns ok=false quickly.
     */
    fun authenticateFast(baseUrl: String, username: String, password: String): AuthResult {
        return tryPlayerApi(baseUrl, username, password, connectTimeoutMs = 3_500, readTimeoutMs = 5_000)
    }

    /**
     * Blocks on up to three HTTP requests in turn and returns the first success, so on Android it
     * must be called off the main thread.
     */
    fun authenticate(baseUrl: String, username: String, password: String): AuthResult {
        // Método 1: API Xtream
        val byApi = tryPlayerApi(baseUrl, username, password)
        // An API success is preferred because only it carries the stream host, timezone and expiry
        // from server_info.
        if (byApi.ok) {
            return byApi
        }

        // Method 2 is the playlist in ts output; a hit returns expiryTimestamp null and a
        // streamBaseUrl equal to the login base.
        val playlist = playlistUrl(baseUrl, username, password, output = "ts")
        if (isValidM3u(playlist)) {
            return AuthResult(
                ok = true,
                baseUrl = baseUrl.trimEnd('/'),
                streamBaseUrl = baseUrl.trimEnd('/'),
                username = username,
                password = password,
                playlistUrl = playlist,
                status = "",
                expiryTimestamp = null
            )
        }

        // Método 3: fallback por M3U.
        val byM3u = playlistUrl(baseUrl, username, password, output = "m3u8")
        if (isValidM3u(byM3u)) {
            return AuthResult(
                ok = true,
                baseUrl = baseUrl.trimEnd('/'),
                streamBaseUrl = baseUrl.trimEnd('/'),
                username = username,
                password = password,
                playlistUrl = byM3u,
                status = "",
                expiryTimestamp = null
            )
        }

        // Only the API reason is kept, e.g. "HTTP 401" becomes "API: HTTP 401"; the playlist
        // checks report no cause.
        return AuthResult(
            ok = false,
            status = "API: ${byApi.status}"
        )
    }

    /**
     * The default 10 s connect and 15 s read timeouts are the ones authenticate uses.
     */
    private fun tryPlayerApi(
        baseUrl: String,
        username: String,
        password: String,
        connectTimeoutMs: Int = 10_000,
        readTimeoutMs: Int = 15_000
    ): AuthResult {
        val encodedUsername = enc(username)
        val encodedPassword = enc(password)
        // Credentials are encoded so characters such as & or = cannot split the query parameters.
        val playerUrl = "${baseUrl.trimEnd('/')}/player_api.php?username=$encodedUsername&password=$encodedPassword"
        // A malformed URL or a non-HTTP scheme fails here, the latter through the cast, and
        // getOrElse returns from tryPlayerApi with the exception class name as status.
        val conn = runCatching { URL(playerUrl).openConnection() as HttpURLConnection }
            .getOrElse { e -> return AuthResult(false, status = e.javaClass.simpleName + ": " + (e.message ?: "erro")) }
        conn.connectTimeout = connectTimeoutMs
        conn.readTimeout = readTimeoutMs
        // HttpURLConnection still does not follow redirects that switch between http and https.
        conn.instanceFollowRedirects = true
        conn.requestMethod = "GET"
        conn.setRequestProperty("User-Agent", "NETSAT-Player/2.2 AndroidTV")
        conn.setRequestProperty("Accept", "*/*")

        return try {
            // Reading responseCode sends the request, so connect and timeout errors surface here
            // and are caught below.
            val code = conn.responseCode
            if (code !in 200..299) {
                return AuthResult(false, status = "HTTP $code")
            }

            val body = conn.inputStream.bufferedReader().use { it.readText() }.trim()
            // HTML or empty replies are rejected before JSONObject would throw on them.
            if (!body.startsWith("{")) {
                return AuthResult(false, status = "Resposta API não JSON")
            }

            val json = JSONObject(body)
            val userInfo = json.optJSONObject("user_info")
            // auth is normalised to 1 or 0: 1, 1.0, "1", "TRUE" and true give 1, and any other
            // value gives 0. With no auth key, a status of "Active" counts as 1, and missing
            // user_info gives 0.
            val authOk = userInfo?.let { info ->
                if (info.has("auth")) {
                    when (val auth = info.opt("auth")) {
                        is Int -> auth
                        is Number -> auth.toInt()
                        is String -> auth.toIntOrNull() ?: if (auth.equals("true", true)) 1 else 0
                        is Boolean -> if (auth) 1 else 0
                        else -> 0
                    }
                } else {
                    if (info.optString("status", "").equals("Active", true)) 1 else 0
                }
            } ?: 0
            val status = userInfo?.optString("status", "") ?: ""
            // Even with auth 1, a Banned, Disabled or Expired status (case ignored) rejects the
            // login.
            val invalidStatus = status.equals("Banned", true) ||
                status.equals("Disabled", true) ||
                status.equals("Expired", true)

            if (authOk != 1 || invalidStatus) {
                return AuthResult(false, status = status.ifBlank { "Não autenticado" })
            }

            // The literal "null", "0", blank or non-numeric text gives a null expiry; digits are
            // parsed to a Long without converting units.
            val expRaw = userInfo?.optString("exp_date", "")?.trim().orEmpty()
            val expiryTimestamp = expRaw
                .takeIf { it.isNotBlank() && it != "null" && it != "0" }
                ?.toLongOrNull()

            val serverInfo = json.optJSONObject("server_info")
            // Protocol comes from server_protocol, then protocol, then the base URL's scheme;
            // substringBefore returns "http" when the base has no "://".
            val protocol = serverInfo?.optString("server_protocol", "")?.trim()
                ?.ifBlank { null }
                ?: serverInfo?.optString("protocol", "")?.trim()?.ifBlank { null }
                ?: baseUrl.substringBefore("://", "http")

            val urlFromApi = serverInfo?.optString("url", "")?.trim()
                ?.removePrefix("http://")
                ?.removePrefix("https://")
                ?.substringBefore("/")
                ?.ifBlank { null }

            // The port key follows the protocol: https_port for https, port otherwise; blank
            // values become null.
            val port = if (protocol.equals("https", true)) {
                serverInfo?.optString("https_port", "")?.trim()?.ifBlank { null }
            } else {
                serverInfo?.optString("port", "")?.trim()?.ifBlank { null }
            }

            // Falls back to server_timezone, then to an empty string.
            val timezone = serverInfo?.optString("timezone", "")?.trim()?.ifBlank { null }
                ?: serverInfo?.optString("server_timezone", "")?.trim()?.ifBlank { null }
                ?: ""

            // Regra importante: usamos o host/porta real devolvidos pela API.
            val apiStreamBase = if (!urlFromApi.isNullOrBlank()) {
                buildString {
                    append(protocol)
                    append("://")
                    append(urlFromApi)
                    if (!port.isNullOrBlank() && !((protocol.equals("http", true) && port == "80") || (protocol.equals("https", true) && port == "443"))) {
                        append(":")
                        append(port)
                    }
                }
            } else {
                // With no url in server_info, streams use the login base.
                baseUrl.trimEnd('/')
            }

            val cleanBase = baseUrl.trimEnd('/')
            val cleanStream = apiStreamBase.trimEnd('/')
            // The playlist is always built from the login base, not from the stream base.
            val playlist = playlistUrl(baseUrl, username, password, output = "ts")

            // A blank status is reported as "Active".
            AuthResult(
                ok = true,
                baseUrl = cleanBase,
                streamBaseUrl = cleanStream,
                serverTimeZone = timezone,
                username = username,
                password = password,
                playlistUrl = playlist,
                status = status.ifBlank { "Active" },
                expiryTimestamp = expiryTimestamp
            )
        } catch (e: Exception) {
            // Catches JSON parse errors, read timeouts and I/O failures alike.
            AuthResult(false, status = e.javaClass.simpleName + ": " + (e.message ?: "erro"))
        } finally {
            // Runs on every path, including the early returns inside try.
            conn.disconnect()
        }
    }

    /**
     * Reads lines until about 8192 characters or the first #EXTINF. The count excludes newlines
     * and is checked before each read, so the last line can pass the cap. Either marker found in
     * that head counts as a playlist, so a bare #EXTM3U header is enough.
     */
    private fun isValidM3u(url: String): Boolean {
        val conn = runCatching { URL(url).openConnection() as HttpURLConnection }.getOrElse { return false }
        conn.connectTimeout = 12_000
        conn.readTimeout = 20_000
        conn.instanceFollowRedirects = true
        conn.requestMethod = "GET"
        conn.setRequestProperty("User-Agent", "NETSAT-Player/2.2 AndroidTV")
        conn.setRequestProperty("Accept", "*/*")

        return try {
            val code = conn.responseCode
            if (code !in 200..299) return false
            val reader = BufferedReader(InputStreamReader(conn.inputStream, StandardCharsets.UTF_8), 8192)
            var total = 0
            val sb = StringBuilder()
            while (total < 8192) {
                val line = reader.readLine() ?: break
                sb.append(line).append('\n')
                total += line.length
                if (sb.contains("#EXTINF", ignoreCase = true)) break
            }
            val head = sb.toString()
            head.contains("#EXTM3U", ignoreCase = true) || head.contains("#EXTINF", ignoreCase = true)
        } catch (_: Exception) {
            false
        } finally {
            conn.disconnect()
        }
    }

    /**
     * type=m3u_plus is fixed, and output selects the container used by the playlist entries.
     */
    fun playlistUrl(baseUrl: String, username: String, password: String, output: String = "ts"): String {
        return "${baseUrl.trimEnd('/')}/get.php?username=${enc(username)}&password=${enc(password)}&type=m3u_plus&output=$output"
    }

    fun xmltvUrl(baseUrl: String, username: String, password: String): String {
        return "${baseUrl.trimEnd('/')}/xmltv.php?username=${enc(username)}&password=${enc(password)}"
    }

    /**
     * Builds the same URL as xmltvUrl.
     */
    fun epgUrl(baseUrl: String, username: String, password: String): String {
        return "${baseUrl.trimEnd('/')}/xmltv.php?username=${enc(username)}&password=${enc(password)}"
    }

    /**
     * action is appended as given, while only the credentials are encoded.
     */
    fun apiUrl(baseUrl: String, username: String, password: String, action: String): String {
        return "${baseUrl.trimEnd('/')}/player_api.php?username=${enc(username)}&password=${enc(password)}&action=${action}"
    }

    fun vodInfoUrl(baseUrl: String, username: String, password: String, streamId: Int): String {
        return "${baseUrl.trimEnd('/')}/player_api.php?username=${enc(username)}&password=${enc(password)}&action=get_vod_info&vod_id=${streamId}"
    }

    /**
     * A blank extension falls back to mp4.
     */
    fun vodStreamUrl(baseUrl: String, username: String, password: String, streamId: Int, extension: String): String {
        val ext = extension.ifBlank { "mp4" }
        return "${baseUrl.trimEnd('/')}/movie/${enc(username)}/${enc(password)}/${streamId}.${ext}"
    }

    /**
     * A blank extension falls back to ts.
     */
    fun liveStreamUrl(baseUrl: String, username: String, password: String, streamId: Int, extension: String = "ts"): String {
        val ext = extension.ifBlank { "ts" }
        return "${baseUrl.trimEnd('/')}/live/${enc(username)}/${enc(password)}/${streamId}.${ext}"
    }

    fun seriesInfoUrl(baseUrl: String, username: String, password: String, seriesId: Int): String {
        return "${baseUrl.trimEnd('/')}/player_api.php?username=${enc(username)}&password=${enc(password)}&action=get_series_info&series_id=${seriesId}"
    }

    fun seriesStreamUrl(baseUrl: String, username: String, password: String, episodeId: Int, extension: String = "mp4"): String {
        val ext = extension.ifBlank { "mp4" }
        return "${baseUrl.trimEnd('/')}/series/${enc(username)}/${enc(password)}/${episodeId}.${ext}"
    }

    /**
     * The path has no extension, and start is inserted unencoded; durations below 1 become 1, e.g.
     * 0 or -5 gives 1.
     */
    fun catchupUrl(
        baseUrl: String,
        username: String,
        password: String,
        streamId: Int,
        start: String,
        durationMinutes: Int
    ): String {
        val clean = baseUrl.trimEnd('/')
        val user = enc(username)
        val pass = enc(password)
        val duration = durationMinutes.coerceAtLeast(1)

        // Formato Timeshift: start ANTES da stream.
        return "$clean/timeshift/$user/$pass/$duration/$start/$streamId"
    }

    /**
     * The query form is the only catch-up builder that encodes start.
     */
    fun catchupQueryUrl(
        baseUrl: String,
        username: String,
        password: String,
        streamId: Int,
        start: String,
        durationMinutes: Int,
        extension: String = "ts"
    ): String {
        val duration = durationMinutes.coerceAtLeast(1)
        val safeExtension = extension.ifBlank { "ts" }
        return "${baseUrl.trimEnd('/')}/streaming/timeshift.php?username=${enc(username)}&password=${enc(password)}&stream=$streamId&start=${enc(start)}&duration=$duration&extension=$safeExtension"
    }

    /**
     * Same layout as catchupUrl, with the extension appended after the stream id.
     */
    fun catchupPathUrl(
        baseUrl: String,
        username: String,
        password: String,
        streamId: Int,
        start: String,
        durationMinutes: Int,
        extension: String = "ts"
    ): String {
        val duration = durationMinutes.coerceAtLeast(1)
        val safeExtension = extension.ifBlank { "ts" }
        return "${baseUrl.trimEnd('/')}/timeshift/${enc(username)}/${enc(password)}/$duration/$start/$streamId.$safeExtension"
    }

    /**
     * Uses /timeshifts/ with the stream id before start and the extension after start.
     */
    fun catchupAltPathUrl(
        baseUrl: String,
        username: String,
        password: String,
        streamId: Int,
        start: String,
        durationMinutes: Int,
        extension: String = "ts"
    ): String {
        val duration = durationMinutes.coerceAtLeast(1)
        val safeExtension = extension.ifBlank { "ts" }
        return "${baseUrl.trimEnd('/')}/timeshifts/${enc(username)}/${enc(password)}/$duration/$streamId/$start.$safeExtension"
    }

    /**
     * Asks the API for the channel's full simple data table.
     */
    fun channelEpgUrl(baseUrl: String, username: String, password: String, streamId: Int): String {
        return "${baseUrl.trimEnd('/')}/player_api.php?username=${enc(username)}&password=${enc(password)}&action=get_simple_data_table&stream_id=${streamId}"
    }

    /**
     * Asks for the channel's short EPG, limited to 250 entries unless limit is given.
     */
    fun shortEpgUrl(baseUrl: String, username: String, password: String, streamId: Int, limit: Int = 250): String {
        return "${baseUrl.trimEnd('/')}/player_api.php?username=${enc(username)}&password=${enc(password)}&action=get_short_epg&stream_id=${streamId}&limit=${limit}"
    }

    /**
     * Trims before encoding, so " user " and "user" give the same value; URLEncoder uses form
     * encoding, turning spaces into "+".
     */
    private fun enc(value: String): String {
        return URLEncoder.encode(value.trim(), StandardCharsets.UTF_8.toString())
    }
}
