// Stand-in servers for tests and the ./start command, all on one local HTTP port:
//  - the IPTV provider's Xtream Codes server (player_api.php, get.php, xmltv.php and stream paths),
//  - the app update server (update.json and the APK it points to),
//  - the activation (licence) server (/activate, which always refuses).
// Every answer is computed from the request and the small data set below; only the JDK and the
// Kotlin standard library are used.
package pt.tvplayer.android.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

// ---------------------------------------------------------------------------------------------
// Data set
// ---------------------------------------------------------------------------------------------

/** [expiresInDays] is counted from the moment the server object is created (negative = past). */
data class StandInUser(val username: String, val password: String, val status: String, val expiresInDays: Int)

data class StandInCategory(val id: Int, val name: String)

data class StandInChannel(
    val num: Int,
    val streamId: Int,
    val name: String,
    val epgId: String,
    val categoryIds: List<Int>,
    val archiveDays: Int,
    val slotMinutes: Int,
    val titles: List<String>,
)

data class StandInMovie(
    val streamId: Int,
    val name: String,
    val categoryId: Int,
    val extension: String,
    val rating: String,
    val addedDaysAgo: Int,
    val genre: String,
    val minutes: Int,
    val releaseDate: String,
    val director: String,
    val cast: String,
    val plot: String,
)

data class StandInSeries(
    val seriesId: Int,
    val name: String,
    val categoryId: Int,
    val rating: String,
    val genre: String,
    val releaseDate: String,
    val director: String,
    val cast: String,
    val plot: String,
    val seasons: Int,
    val episodesPerSeason: Int,
)

object StandInData {
    val users = listOf(
        StandInUser("tv1", "pass1", "Active", 30),
        StandInUser("velho", "pass2", "Expired", -10),
        StandInUser("quase", "pass3", "Active", 2),
    )

    val liveCategories = listOf(
        StandInCategory(1, "Notícias"),
        StandInCategory(2, "Desporto"),
        StandInCategory(3, "Adultos +18"),
    )

    val channels = listOf(
        StandInChannel(1, 101, "Notícias 24", "noticias24.pt", listOf(1), 7, 30,
            listOf("Jornal da Manhã", "Última Hora", "Grande Entrevista", "Jornal da Noite")),
        StandInChannel(2, 102, "Rádio Visão", "radiovisao.pt", listOf(1), 0, 60,
            listOf("Praça Pública", "Debate Aberto", "Tempo e Trânsito")),
        StandInChannel(3, 103, "Economia e Golo", "economiagolo.pt", listOf(1, 2), 3, 30,
            listOf("Mercados", "Resumo da Jornada", "Bolsa ao Minuto", "Bancada")),
        StandInChannel(4, 104, "Desporto Total", "desportototal.pt", listOf(2), 3, 60,
            listOf("Futebol em Direto", "Volta a Portugal", "Ténis: Destaques", "Estúdio Total")),
        StandInChannel(5, 105, "Arena Mais", "arenamais.pt", listOf(2), 0, 30,
            listOf("Andebol", "Futsal", "Atletismo")),
        StandInChannel(6, 106, "Noite Privada", "noiteprivada.pt", listOf(3), 0, 60,
            listOf("Sessão da Meia-Noite", "Sessão Tardia")),
    )

    val vodCategories = listOf(StandInCategory(10, "Ação"), StandInCategory(11, "Comédia"))

    val movies = listOf(
        StandInMovie(201, "O Último Comboio", 10, "mp4", "7.2", 5, "Ação", 102, "2021-05-14",
            "Rita Amaral", "João Vaz, Inês Faria", "Um maquinista tenta travar um comboio sem travões."),
        StandInMovie(202, "Fuga em Lisboa", 10, "mkv", "6.8", 12, "Ação", 95, "2019-10-03",
            "Paulo Neves", "Marta Leal, Rui Sousa", "Uma perseguição pelas colinas da cidade."),
        StandInMovie(203, "A Tia Vai à Praia", 11, "mp4", "6.1", 2, "Comédia", 88, "2022-07-21",
            "Ana Pires", "Luísa Rocha, Tomás Reis", "Férias de verão que correm mal do princípio ao fim."),
        StandInMovie(204, "Casamento à Portuguesa", 11, "mkv", "7.5", 30, "Comédia", 110, "2018-02-09",
            "Nuno Garcia", "Sara Mota, Hugo Lima", "Duas famílias e um casamento no Minho."),
    )

    val seriesCategories = listOf(StandInCategory(20, "Séries"))

    val series = listOf(
        StandInSeries(301, "Vizinhos do Quinto Andar", 20, "8.1", "Comédia", "2020-09-15",
            "Clara Batista", "Pedro Gil, Joana Sá", "O dia a dia de um prédio no centro do Porto.", 2, 2),
        StandInSeries(302, "Guardas da Serra", 20, "7.4", "Drama", "2023-01-20",
            "Miguel Couto", "Vera Alves, Luís Moura", "Uma equipa de guardas florestais na Serra da Estrela.", 2, 2),
    )

    /** Episode ids: seriesId * 100 + season * 10 + episode, e.g. 30112. */
    fun episodeId(seriesId: Int, season: Int, episode: Int) = seriesId * 100 + season * 10 + episode
}

// ---------------------------------------------------------------------------------------------
// Server
// ---------------------------------------------------------------------------------------------

class StandInServer(val port: Int = System.getProperty("stubs.port")?.toIntOrNull() ?: 8089) {

    /** When non-null, served at /update.json instead of stubs/update.json ("{port}" is still replaced). */
    @Volatile var updateJsonOverride: String? = null

    private val lock = Any()
    private val log = ArrayList<String>()
    private var taken = 0
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Expiry dates are relative to this instant, so they stay the same for the server's life. */
    private val createdSecs = System.currentTimeMillis() / 1000

    /** The request lines ("METHOD /path?query") logged since the previous call. */
    fun takeNewRequests(): List<String> = synchronized(lock) {
        val fresh = log.subList(taken, log.size).toList()
        taken = log.size
        fresh
    }

    /** The port actually bound (differs from [port] only when [port] is 0). */
    val boundPort: Int get() = server?.address?.port ?: port

    val baseUrl: String get() = "http://127.0.0.1:$boundPort"

    fun start(): StandInServer = synchronized(lock) {
        if (server != null) return this
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-http").apply { isDaemon = true } }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        this
    }

    fun stop() {
        val (http, pool) = synchronized(lock) {
            val pair = server to executor
            server = null
            executor = null
            pair
        }
        http?.stop(0)
        pool?.shutdownNow()
    }

    // -----------------------------------------------------------------------------------------
    // Dispatch
    // -----------------------------------------------------------------------------------------

    private class Answer(val code: Int, val type: String?, val body: ByteArray, val headers: Map<String, String> = emptyMap())

    private fun text(code: Int, type: String, body: String) = Answer(code, "$type; charset=utf-8", body.toByteArray(UTF_8))
    private fun json(code: Int, body: Any) = text(code, "application/json", body.toString())
    private fun empty(code: Int) = Answer(code, null, ByteArray(0))

    private fun handle(exchange: HttpExchange) {
        try {
            val line = "${exchange.requestMethod} ${exchange.requestURI}"
            synchronized(lock) { log.add(line) }

            val body = exchange.requestBody.use { it.readBytes() }
            val params = LinkedHashMap<String, String>()
            parseForm(exchange.requestURI.rawQuery, params)
            val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            if (body.isNotEmpty() && contentType.contains("x-www-form-urlencoded", true)) {
                parseForm(String(body, UTF_8), params)
            }

            val answer = route(exchange.requestMethod.uppercase(), exchange.requestURI.rawPath ?: "/", params)
            send(exchange, answer)
        } catch (e: Exception) {
            runCatching { send(exchange, json(500, obj("error" to (e.toString())))) }
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, answer: Answer) {
        var bytes = answer.body
        val headers = exchange.responseHeaders
        answer.type?.let { headers.set("Content-Type", it) }
        answer.headers.forEach { (k, v) -> headers.set(k, v) }
        val wantsGzip = exchange.requestHeaders.getFirst("Accept-Encoding").orEmpty().contains("gzip", true)
        if (wantsGzip && answer.code in 200..299 && bytes.isNotEmpty() && answer.type?.contains("charset") == true) {
            bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()
            headers.set("Content-Encoding", "gzip")
        }
        if (exchange.requestMethod.equals("HEAD", true) || bytes.isEmpty()) {
            exchange.sendResponseHeaders(answer.code, -1)
        } else {
            exchange.sendResponseHeaders(answer.code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun route(method: String, rawPath: String, params: Map<String, String>): Answer {
        val segments = rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
        val path = "/" + segments.joinToString("/")
        return when {
            path == "/activate" -> activate(method)
            method != "GET" && method != "HEAD" && method != "POST" -> empty(405)
            path == "/player_api.php" -> playerApi(params)
            path == "/get.php" -> playlist(params)
            path == "/xmltv.php" -> xmltv(params)
            path == "/update.json" -> updateJson()
            path.endsWith(".apk") -> apk(path)
            path == "/streaming/timeshift.php" -> clip(params["username"], params["password"])
            segments.size >= 4 && segments[0] in setOf("live", "movie", "series", "timeshift", "timeshifts") ->
                clip(segments[1], segments[2])
            else -> json(404, obj("error" to "Não encontrado: $path"))
        }
    }

    // -----------------------------------------------------------------------------------------
    // Xtream Codes: credentials
    // -----------------------------------------------------------------------------------------

    private enum class Access { OK, EXPIRED, DENIED }

    private fun nowSecs() = System.currentTimeMillis() / 1000

    private fun expSecs(user: StandInUser) = createdSecs + user.expiresInDays * 86_400L

    private fun findUser(username: String?, password: String?): StandInUser? =
        StandInData.users.firstOrNull { it.username == username?.trim() && it.password == password?.trim() }

    private fun access(user: StandInUser?): Access = when {
        user == null -> Access.DENIED
        !user.status.equals("Active", true) || expSecs(user) <= nowSecs() -> Access.EXPIRED
        else -> Access.OK
    }

    private fun refusal(access: Access): Answer = if (access == Access.EXPIRED) {
        json(401, obj("user_info" to obj("auth" to 0, "status" to "Expired"), "message" to "Conta expirada."))
    } else {
        json(401, obj("user_info" to obj("auth" to 0), "message" to "Credenciais inválidas."))
    }

    // -----------------------------------------------------------------------------------------
    // Xtream Codes: player_api.php
    // -----------------------------------------------------------------------------------------

    private fun playerApi(params: Map<String, String>): Answer {
        val user = findUser(params["username"], params["password"])
        val access = access(user)
        val action = params["action"]?.trim().orEmpty()
        if (action.isEmpty()) {
            if (user == null) return json(200, obj("user_info" to obj("auth" to 0)))
            return json(200, loginInfo(user))
        }
        if (access != Access.OK) return refusal(access)
        val u = user!!
        return when (action) {
            "get_live_categories" -> json(200, categories(StandInData.liveCategories))
            "get_vod_categories" -> json(200, categories(StandInData.vodCategories))
            "get_series_categories" -> json(200, categories(StandInData.seriesCategories))
            "get_live_streams" -> json(200, liveStreams())
            "get_vod_streams" -> json(200, vodStreams())
            "get_vod_info" -> json(200, vodInfo(params["vod_id"]?.trim()?.toIntOrNull()))
            "get_series" -> json(200, seriesList())
            "get_series_info" -> json(200, seriesInfo(params["series_id"]?.trim()?.toIntOrNull()))
            "get_short_epg" -> shortEpg(params)
            "get_simple_data_table" -> dataTable(params)
            else -> json(400, obj("error" to "Ação desconhecida: $action", "user" to u.username))
        }
    }

    private fun loginInfo(user: StandInUser): Json {
        val now = nowSecs()
        return obj(
            "user_info" to obj(
                "username" to user.username,
                "password" to user.password,
                "message" to "",
                "auth" to 1,
                "status" to user.status,
                "exp_date" to expSecs(user).toString(),
                "is_trial" to "0",
                "active_cons" to "0",
                "created_at" to (createdSecs - 365 * 86_400L).toString(),
                "max_connections" to "1",
                "allowed_output_formats" to listOf("m3u8", "ts"),
            ),
            "server_info" to obj(
                "url" to "127.0.0.1",
                "port" to boundPort.toString(),
                "https_port" to "",
                "server_protocol" to "http",
                "rtmp_port" to "",
                "timezone" to "Europe/Lisbon",
                "timestamp_now" to now,
                "time_now" to localTime(now),
            ),
        )
    }

    private fun categories(list: List<StandInCategory>): Json =
        arr(list.map { obj("category_id" to it.id.toString(), "category_name" to it.name, "parent_id" to 0) })

    private fun liveStreams(): Json = arr(
        StandInData.channels
            .map { ch ->
                obj(
                    "num" to ch.num,
                    "name" to ch.name,
                    "stream_type" to "live",
                    "stream_id" to ch.streamId,
                    "stream_icon" to "",
                    "epg_channel_id" to ch.epgId,
                    "added" to (createdSecs - 90 * 86_400L).toString(),
                    "category_id" to ch.categoryIds.first().toString(),
                    "category_ids" to ch.categoryIds,
                    "custom_sid" to "",
                    "tv_archive" to (if (ch.archiveDays > 0) 1 else 0),
                    "direct_source" to "",
                    "tv_archive_duration" to ch.archiveDays,
                    "container_extension" to "ts",
                )
            }
    )

    private fun vodStreams(): Json = arr(
        StandInData.movies
            .mapIndexed { i, m ->
                obj(
                    "num" to i + 1,
                    "name" to m.name,
                    "stream_type" to "movie",
                    "stream_id" to m.streamId,
                    "stream_icon" to "$baseUrl/img/movie_${m.streamId}.jpg",
                    "rating" to m.rating,
                    "added" to (createdSecs - m.addedDaysAgo * 86_400L).toString(),
                    "category_id" to m.categoryId.toString(),
                    "container_extension" to m.extension,
                    "plot" to m.plot,
                    "genre" to m.genre,
                    "releasedate" to m.releaseDate,
                )
            }
    )

    private fun vodInfo(id: Int?): Json {
        val m = StandInData.movies.firstOrNull { it.streamId == id }
            ?: return obj("info" to emptyList<Any>(), "movie_data" to emptyList<Any>())
        return obj(
            "info" to obj(
                "name" to m.name,
                "plot" to m.plot,
                "genre" to m.genre,
                "duration" to "%02d:%02d:00".format(m.minutes / 60, m.minutes % 60),
                "duration_secs" to m.minutes * 60,
                "releasedate" to m.releaseDate,
                "rating" to m.rating,
                "director" to m.director,
                "cast" to m.cast,
                "movie_image" to "$baseUrl/img/movie_${m.streamId}.jpg",
                "backdrop_path" to listOf("$baseUrl/img/backdrop_${m.streamId}.jpg"),
            ),
            "movie_data" to obj(
                "stream_id" to m.streamId,
                "name" to m.name,
                "added" to (createdSecs - m.addedDaysAgo * 86_400L).toString(),
                "category_id" to m.categoryId.toString(),
                "container_extension" to m.extension,
            ),
        )
    }

    private fun seriesList(): Json = arr(
        StandInData.series
            .mapIndexed { i, s ->
                obj(
                    "num" to i + 1,
                    "name" to s.name,
                    "series_id" to s.seriesId,
                    "cover" to "$baseUrl/img/series_${s.seriesId}.jpg",
                    "plot" to s.plot,
                    "cast" to s.cast,
                    "director" to s.director,
                    "genre" to s.genre,
                    "releaseDate" to s.releaseDate,
                    "rating" to s.rating,
                    "category_id" to s.categoryId.toString(),
                    "backdrop_path" to listOf("$baseUrl/img/backdrop_${s.seriesId}.jpg"),
                )
            }
    )

    private fun seriesInfo(id: Int?): Json {
        val s = StandInData.series.firstOrNull { it.seriesId == id }
            ?: return obj("info" to emptyList<Any>(), "episodes" to emptyList<Any>())
        val seasons = LinkedHashMap<String, Any?>()
        for (season in 1..s.seasons) {
            seasons[season.toString()] = (1..s.episodesPerSeason).map { ep ->
                val epId = StandInData.episodeId(s.seriesId, season, ep)
                obj(
                    "id" to epId.toString(),
                    "episode_num" to ep,
                    "season" to season,
                    "title" to "${s.name} — T$season E$ep",
                    "container_extension" to "mp4",
                    "info" to obj(
                        "plot" to "Temporada $season, episódio $ep de ${s.name}.",
                        "duration_secs" to 1500,
                        "duration" to "00:25:00",
                        "movie_image" to "$baseUrl/img/episode_$epId.jpg",
                    ),
                )
            }
        }
        return obj(
            "info" to obj(
                "name" to s.name,
                "plot" to s.plot,
                "genre" to s.genre,
                "releaseDate" to s.releaseDate,
                "rating" to s.rating,
                "director" to s.director,
                "cast" to s.cast,
                "cover" to "$baseUrl/img/series_${s.seriesId}.jpg",
                "backdrop_path" to listOf("$baseUrl/img/backdrop_${s.seriesId}.jpg"),
                "category_id" to s.categoryId.toString(),
            ),
            "episodes" to seasons,
        )
    }

    // -----------------------------------------------------------------------------------------
    // Programme schedule (shared by short EPG, data table and XMLTV)
    // -----------------------------------------------------------------------------------------

    private data class Programme(val channel: StandInChannel, val slot: Long, val start: Long, val stop: Long, val title: String, val desc: String)

    /** Slots are epoch-aligned (so aligned to the hour); the title cycles through the channel's list. */
    private fun programmeAt(ch: StandInChannel, slot: Long): Programme {
        val len = ch.slotMinutes * 60L
        val start = slot * len
        val stop = start + len
        val show = ch.titles[Math.floorMod(slot + ch.streamId, ch.titles.size.toLong()).toInt()]
        val hm = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault())
        val desc = "$show no canal ${ch.name}, das ${hm.format(Instant.ofEpochSecond(start))} às ${hm.format(Instant.ofEpochSecond(stop))}."
        return Programme(ch, slot, start, stop, "${ch.name} — $show", desc)
    }

    /** Programmes overlapping [from, to), in order. */
    private fun schedule(ch: StandInChannel, from: Long, to: Long): List<Programme> {
        val len = ch.slotMinutes * 60L
        val first = Math.floorDiv(from, len)
        val last = Math.floorDiv(to - 1, len)
        return (first..last).map { programmeAt(ch, it) }
    }

    private fun listing(p: Programme, now: Long, extra: Boolean): Json {
        val fields = mutableListOf<Pair<String, Any?>>(
            "id" to "${p.channel.streamId}${p.slot}",
            "epg_id" to p.channel.streamId.toString(),
            "title" to b64(p.title),
            "lang" to "pt",
            "start" to localTime(p.start),
            "end" to localTime(p.stop),
            "description" to b64(p.desc),
            "channel_id" to p.channel.epgId,
            "start_timestamp" to p.start.toString(),
            "stop_timestamp" to p.stop.toString(),
        )
        if (extra) {
            val ch = p.channel
            val archived = ch.archiveDays > 0 && p.stop <= now && p.start >= now - ch.archiveDays * 86_400L
            fields += "now_playing" to (if (now >= p.start && now < p.stop) 1 else 0)
            fields += "has_archive" to (if (archived) 1 else 0)
        }
        return obj(*fields.toTypedArray())
    }

    private fun channelFor(params: Map<String, String>): StandInChannel? {
        val id = params["stream_id"]?.trim()?.toIntOrNull()
        return StandInData.channels.firstOrNull { it.streamId == id }
    }

    private fun shortEpg(params: Map<String, String>): Answer {
        val ch = channelFor(params) ?: return json(200, obj("epg_listings" to emptyList<Any>()))
        val limit = (params["limit"]?.trim()?.toIntOrNull() ?: 4).coerceIn(1, 1000)
        val now = nowSecs()
        val len = ch.slotMinutes * 60L
        val firstSlot = Math.floorDiv(now, len)
        val items = (0 until limit).map { listing(programmeAt(ch, firstSlot + it), now, extra = false) }
        return json(200, obj("epg_listings" to items))
    }

    /** From [DATA_TABLE_PAST_DAYS] days back (so archive limits show) to [DATA_TABLE_AHEAD_HOURS] ahead. */
    private fun dataTable(params: Map<String, String>): Answer {
        val ch = channelFor(params) ?: return json(200, obj("epg_listings" to emptyList<Any>()))
        val now = nowSecs()
        val items = schedule(ch, now - DATA_TABLE_PAST_DAYS * 86_400L, now + DATA_TABLE_AHEAD_HOURS * 3_600L)
            .map { listing(it, now, extra = true) }
        return json(200, obj("epg_listings" to items))
    }

    // -----------------------------------------------------------------------------------------
    // Xtream Codes: get.php and xmltv.php
    // -----------------------------------------------------------------------------------------

    private fun playlist(params: Map<String, String>): Answer {
        val user = findUser(params["username"], params["password"])
        if (access(user) != Access.OK) return empty(401)
        val u = user!!
        val output = params["output"]?.trim()?.lowercase().orEmpty()
        val sb = StringBuilder("#EXTM3U\n")
        for (ch in StandInData.channels) {
            val group = StandInData.liveCategories.firstOrNull { it.id == ch.categoryIds.first() }?.name.orEmpty()
            val ext = if (output == "m3u8") "m3u8" else "ts"
            sb.append("#EXTINF:-1 tvg-id=\"${ch.epgId}\" tvg-name=\"${ch.name}\" tvg-logo=\"\" group-title=\"$group\",${ch.name}\n")
            sb.append("$baseUrl/live/${encode(u.username)}/${encode(u.password)}/${ch.streamId}.$ext\n")
        }
        return text(200, "audio/x-mpegurl", sb.toString())
    }

    private fun xmltv(params: Map<String, String>): Answer {
        val user = findUser(params["username"], params["password"])
        if (access(user) != Access.OK) return empty(401)
        val now = nowSecs()
        val from = now - XMLTV_PAST_DAYS * 86_400L
        val to = now + XMLTV_AHEAD_DAYS * 86_400L
        val fmt = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC)
        val sb = StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"stand-in\">\n")
        for (ch in StandInData.channels) {
            sb.append("  <channel id=\"${xml(ch.epgId)}\"><display-name>${xml(ch.name)}</display-name></channel>\n")
        }
        for (ch in StandInData.channels) {
            for (p in schedule(ch, from, to)) {
                sb.append("  <programme start=\"${fmt.format(Instant.ofEpochSecond(p.start))} +0000\" ")
                    .append("stop=\"${fmt.format(Instant.ofEpochSecond(p.stop))} +0000\" channel=\"${xml(ch.epgId)}\">")
                    .append("<title lang=\"pt\">${xml(p.title)}</title><desc lang=\"pt\">${xml(p.desc)}</desc></programme>\n")
            }
        }
        sb.append("</tv>\n")
        return text(200, "application/xml", sb.toString())
    }

    // -----------------------------------------------------------------------------------------
    // Streams
    // -----------------------------------------------------------------------------------------

    /**
     * Every stream (live, timeshift, movie, episode): a silent WAV clip (8 kHz µ-law,
     * -Dstubs.clipSeconds long, 20 by default) whose header gives the player a duration, so
     * playback runs to its end.
     */
    private fun clip(username: String?, password: String?): Answer {
        // Only the user name and password are checked here. The stream id, the file extension and
        // any timeshift start or duration in the request are ignored, so every live channel,
        // archive, movie and episode answers with the same silent clip. A real provider instead
        // sends the video named by the id, in the container the extension asks for.
        if (access(findUser(username, password)) != Access.OK) return empty(401)
        val samples = 8_000 * (System.getProperty("stubs.clipSeconds")?.toIntOrNull() ?: 20)
        val out = ByteArrayOutputStream()
        fun int(v: Int, bytes: Int) = repeat(bytes) { out.write((v shr (8 * it)) and 0xFF) }
        out.write("RIFF".toByteArray()); int(36 + samples, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(7, 2); int(1, 2); int(8_000, 4); int(8_000, 4); int(1, 2); int(8, 2)
        out.write("data".toByteArray()); int(samples, 4)
        out.write(ByteArray(samples) { 0xFF.toByte() })
        return Answer(200, "audio/wav", out.toByteArray())
    }

    // -----------------------------------------------------------------------------------------
    // Update server
    // -----------------------------------------------------------------------------------------

    private fun currentUpdateJson(): String? {
        val raw = updateJsonOverride
            ?: File(System.getProperty("stubs.dir") ?: "stubs", "update.json").takeIf { it.isFile }?.readText(UTF_8)
            ?: javaClass.getResource("/update.json")?.readText(UTF_8)
            ?: return null
        return raw.replace("{port}", boundPort.toString())
    }

    private fun updateJson(): Answer {
        val body = currentUpdateJson() ?: return json(404, obj("error" to "update.json em falta"))
        return json(200, body)
    }

    /** Served only for the path named by apkUrl in the current update answer. */
    private fun apk(path: String): Answer {
        val json = currentUpdateJson().orEmpty()
        val apkUrl = Regex("\"apkUrl\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.get(1).orEmpty()
        val apkPath = apkUrl.substringAfter("://", "").let { if (it.isEmpty()) "" else "/" + it.substringAfter('/', "") }
        if (apkPath.isEmpty() || decode(apkPath) != path) return empty(404)
        val version = Regex("\"versionName\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.get(1).orEmpty()
        // The package is a zip holding a single text entry, with no manifest, code or signature.
        // Android's package installer cannot parse it, whereas a real update server serves a
        // built, signed package that the installer can open.
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            zip.putNextEntry(ZipEntry("stand-in.txt"))
            zip.write("Stand-in package, version $version\n".toByteArray(UTF_8))
            zip.closeEntry()
        }
        return Answer(200, "application/vnd.android.package-archive", out.toByteArray(),
            mapOf("Content-Disposition" to "attachment; filename=\"${path.substringAfterLast('/')}\""))
    }

    // -----------------------------------------------------------------------------------------
    // Activation (licence) server: refuses every code, whatever the query or body holds
    // -----------------------------------------------------------------------------------------

    private fun activate(method: String): Answer {
        if (method != "GET" && method != "POST" && method != "HEAD") return empty(405)
        return json(403, obj("ok" to false, "message" to "Código de ativação recusado."))
    }

    // -----------------------------------------------------------------------------------------
    // Small helpers: JSON, XML, URL, Base64, time
    // -----------------------------------------------------------------------------------------

    /** JSON text built by [obj] or [arr]; nested as-is, whereas plain strings are quoted. */
    private class Json(val text: String) {
        override fun toString() = text
    }

    private fun obj(vararg fields: Pair<String, Any?>) =
        Json(fields.joinToString(",", "{", "}") { (k, v) -> quote(k) + ":" + value(v) })

    private fun arr(items: List<Any?>) = Json(items.joinToString(",", "[", "]") { value(it) })

    private fun value(v: Any?): String = when (v) {
        null -> "null"
        is Json -> v.text
        is String -> quote(v)
        is Boolean, is Int, is Long -> v.toString()
        is Number -> v.toString()
        is Map<*, *> -> v.entries.joinToString(",", "{", "}") { quote(it.key.toString()) + ":" + value(it.value) }
        is List<*> -> v.joinToString(",", "[", "]") { value(it) }
        else -> quote(v.toString())
    }

    private fun quote(s: String): String {
        val sb = StringBuilder(s.length + 2).append('"')
        for (c in s) {
            when {
                c == '"' -> sb.append("\\\"")
                c == '\\' -> sb.append("\\\\")
                c == '\n' -> sb.append("\\n")
                c == '\r' -> sb.append("\\r")
                c == '\t' -> sb.append("\\t")
                c < ' ' -> sb.append("\\u%04x".format(c.code))
                else -> sb.append(c)
            }
        }
        return sb.append('"').toString()
    }

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&apos;")

    private fun b64(s: String): String = Base64.getEncoder().encodeToString(s.toByteArray(UTF_8))

    private fun localTime(secs: Long): String =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(secs))

    private fun decode(s: String): String = runCatching { URLDecoder.decode(s, UTF_8) }.getOrDefault(s)

    private fun encode(s: String): String = java.net.URLEncoder.encode(s, UTF_8)

    private fun parseForm(raw: String?, into: MutableMap<String, String>) {
        if (raw.isNullOrEmpty()) return
        for (pair in raw.split('&')) {
            if (pair.isEmpty()) continue
            val key = decode(pair.substringBefore('='))
            val value = if ('=' in pair) decode(pair.substringAfter('=')) else ""
            into.putIfAbsent(key, value)
        }
    }

    companion object {
        const val DATA_TABLE_PAST_DAYS = 7
        const val DATA_TABLE_AHEAD_HOURS = 6
        const val XMLTV_PAST_DAYS = 3
        const val XMLTV_AHEAD_DAYS = 1
    }
}
