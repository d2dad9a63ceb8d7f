/*
 * Holds the Compose-observable state of the whole app and the actions that change it, for screens
 * to read and call. A session starts in one of two ways. login() tries the configured Xtream
 * servers and hands the first success to startXtreamSession(). loadM3uProfile() either logs in
 * through an Xtream-backed profile or downloads or reads a cached playlist. Both paths fill the
 * session fields, show the channels, go HOME, restart the sleep timer and start the EPG job.
 * Stream URLs, EPG sources and per-user storage in repo are all built from sessionUsername,
 * sessionPassword, loggedInServer and streamBaseUrl, and a blank sessionUsername marks a plain M3U
 * session. At most one EPG job and one sleep-timer job run, because each start cancels the
 * previous one.
 */
package pt.tvplayer.android.ui

import android.app.Application
import android.os.SystemClock
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import pt.tvplayer.android.R
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.data.EpisodeItem
import pt.tvplayer.android.data.LocalRepository
import pt.tvplayer.android.data.NowNext
import pt.tvplayer.android.data.PlaylistConfig
import pt.tvplayer.android.data.Screen
import pt.tvplayer.android.data.SeriesCategory
import pt.tvplayer.android.data.SeriesDetails
import pt.tvplayer.android.data.SeriesItem
import pt.tvplayer.android.data.VodCategory
import pt.tvplayer.android.data.VodDetails
import pt.tvplayer.android.data.VodItem
import pt.tvplayer.android.data.XmlTvParser
import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.XtreamAuth

/**
 * State and actions of the whole app: the session, the live channels and their EPG, catch-up,
 * movies, series, favourites, recents, settings and the sleep timer. Screens read the Compose
 * state held here and call its methods; the network and parsing work goes through the pieces in
 * this package and in data/ and network/.
 */
class TVPlayerViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Persistence for every setting, cache and profile. It is declared first because Kotlin runs
     * property initialisers in declaration order, and many of the fields below read their start
     * value from it.
     */
    val repo = LocalRepository(app)

    /**
     * Only go() assigns this, so every navigation also clears message and triggers the lazy movie
     * and series loads.
     */
    var screen by mutableStateOf(Screen.LOGIN)
        private set
    /**
     * Name, playlist URL and EPG URL of the last M3U list opened; loadM3uProfile() replaces and
     * saves it before downloading.
     */
    var config by mutableStateOf(repo.loadConfig())

    // Session
    var sessionUsername by mutableStateOf("")
    /**
     * Sent inside every stream, catch-up and EPG URL; blank during a plain M3U session, and URL
     * builders then get blank credentials.
     */
    var sessionPassword by mutableStateOf("")
    var loggedInServer by mutableStateOf("")
    /**
     * Host used for playback; when blank, the URL builders fall back to loggedInServer.
     */
    var streamBaseUrl by mutableStateOf("")
    /**
     * Zone in which catch-up start times are written; when blank, catchupCandidates() uses the
     * device zone.
     */
    var serverTimeZone by mutableStateOf("")
    /**
     * Seconds since the epoch, as checkExpiryWarning() multiplies it by 1000 before comparing with
     * the clock.
     */
    var sessionExpiry by mutableStateOf<Long?>(null)
    var loading by mutableStateOf(false)
    var loginError by mutableStateOf<String?>(null)
    /**
     * Set when a login or playlist load fails for a reason other than the credentials;
     * retryLogin() repeats the last attempt.
     */
    var serverUnavailable by mutableStateOf(false)
    var message by mutableStateOf<String?>(null)
    var loginProfiles by mutableStateOf(emptyList<LocalRepository.LoginProfile>())
    var m3uProfiles by mutableStateOf(repo.loadM3uProfiles())
    var selectedLoginUsername by mutableStateOf(repo.lastLoginUsername())
    var activeM3uProfile by mutableStateOf<LocalRepository.M3uProfile?>(null)
    /**
     * A PIN-protected playlist waiting for submitM3uPin() or cancelM3uPin(); non-null while the
     * PIN prompt is due.
     */
    var pendingM3uProfile by mutableStateOf<LocalRepository.M3uProfile?>(null)
    var activationMessage by mutableStateOf<String?>(null)
    /**
     * The expiry, in seconds, whose warning has not been acknowledged yet;
     * acknowledgeExpiryWarning() stores it and clears this field.
     */
    var expiryWarningTimestamp by mutableStateOf<Long?>(null)
    /**
     * Inputs for retryLogin(). login() clears lastM3u, and loadM3uProfile() sets it, so
     * retryLogin() repeats the kind of attempt that ran last.
     */
    private var lastLogin: Pair<String, String>? = null
    private var lastM3u: LocalRepository.M3uProfile? = null

    // Live
    var channels by mutableStateOf(emptyList<Channel>())
    /**
     * Channel ids. They are saved without a username, unlike the movie and series favourites,
     * which are kept per account.
     */
    var favorites by mutableStateOf(repo.loadFavorites())
    var recent by mutableStateOf(repo.loadRecent())
    /**
     * Written only through setSelectedGroup(), submitParentalPin() and showChannels(), so an adult
     * group cannot become selected while the session is locked.
     */
    private var selectedGroupState by mutableStateOf("")
    val selectedGroup: String get() = selectedGroupState
    var currentChannel by mutableStateOf<Channel?>(null)
    /**
     * Screen that back() returns to from the live player; play() keeps it unchanged while zapping
     * inside the player.
     */
    var playerReturnScreen by mutableStateOf(Screen.LIVE)
    var searchQuery by mutableStateOf("")
    /**
     * Groups hidden from the active M3U list, saved per playlist URL.
     */
    var hiddenGroups by mutableStateOf(emptySet<String>())
    /**
     * Every channel parsed from the playlist, hidden groups included; channels holds only the
     * visible part.
     */
    private var allM3uChannels = emptyList<Channel>()

    // Parental control
    var parentalUnlocked by mutableStateOf(false)
    /**
     * Channel whose playback waits for the parental PIN; submitParentalPin() plays it on success.
     */
    var pendingAdultChannel by mutableStateOf<Channel?>(null)
    var pendingAdultGroup by mutableStateOf<String?>(null)
    var pinError by mutableStateOf<String?>(null)

    // EPG
    var programming by mutableStateOf<Map<String, NowNext>>(emptyMap())
    var pastProgrammes by mutableStateOf<Map<String, List<EpgProgramme>>>(emptyMap())
    var futureProgrammes by mutableStateOf<Map<String, List<EpgProgramme>>>(emptyMap())
    /**
     * Short EPG windows keyed by streamId. A state map lets each entry written by
     * requestDirectXtreamEpg() recompose on its own, without replacing the whole map.
     */
    val directEpg = mutableStateMapOf<Int, List<EpgProgramme>>()
    var epgLoading by mutableStateOf(false)
    var guideSelectedCategory by mutableStateOf(repo.loadGuideLastGroup())
    var guideSelectedChannelId by mutableStateOf(repo.loadGuideLastChannel())
    /**
     * The guide scroll positions are plain fields, not Compose state, restored from repo and
     * written by saveGuideScrollState().
     */
    var guideCategoryScrollIndex = repo.loadGuideCategoryIndex()
    var guideCategoryScrollOffset = repo.loadGuideCategoryOffset()
    var guideChannelScrollIndex = repo.loadGuideChannelIndex()
    var guideChannelScrollOffset = repo.loadGuideChannelOffset()

    // Catch-up
    var catchupChannel by mutableStateOf<Channel?>(null)
    var catchupLoading by mutableStateOf(false)
    var catchupProgrammes by mutableStateOf(emptyList<EpgProgramme>())
    /**
     * Index into catchupDays(): 0 is today, 1 yesterday, and so on; openCatchup() resets it to 0.
     */
    private var catchupDayOffsetState by mutableStateOf(0)
    val selectedCatchupDayOffset: Int get() = catchupDayOffsetState
    var selectedCatchupProgramme by mutableStateOf<EpgProgramme?>(null)
    var catchupPlayerReturnScreen by mutableStateOf(Screen.CATCHUP_PROGRAMMES)

    // Movies
    var vodCategories by mutableStateOf(emptyList<VodCategory>())
    var vodItems by mutableStateOf(emptyList<VodItem>())
    var selectedVodCategory by mutableStateOf("")
    var selectedVod by mutableStateOf<VodItem?>(null)
    var selectedVodDetails by mutableStateOf<VodDetails?>(null)
    /**
     * Movie ids, loaded per account in startXtreamSession().
     */
    var vodFavorites by mutableStateOf(emptySet<Int>())
    /**
     * Plain fields holding the movie grid's scroll position across navigation; not observed by
     * Compose.
     */
    var vodGridIndex = 0
    var vodGridOffset = 0

    // Series
    var seriesCategories by mutableStateOf(emptyList<SeriesCategory>())
    var seriesItems by mutableStateOf(emptyList<SeriesItem>())
    var selectedSeriesCategory by mutableStateOf("")
    var selectedSeries by mutableStateOf<SeriesItem?>(null)
    var seriesDetails by mutableStateOf<SeriesDetails?>(null)
    var episodes by mutableStateOf(emptyList<EpisodeItem>())
    var selectedSeason by mutableStateOf(0)
    var currentEpisode by mutableStateOf<EpisodeItem?>(null)
    var seriesFavorites by mutableStateOf(emptySet<Int>())
    var seriesGridIndex = 0
    var seriesGridOffset = 0

    // Watched marks and progress change outside Compose state, so screens read this counter.
    var progressVersion by mutableStateOf(0)

    // Sleep timer
    var sleepTimerMinutes by mutableStateOf(repo.loadSleepTimerMinutes())
    /**
     * Countdown shown by the sleep timer UI, with its warning and expired flags; startSleepTimer()
     * resets the flags.
     */
    var sleepTimerRemainingSeconds by mutableStateOf(0L)
    var showSleepTimerWarning by mutableStateOf(false)
    var sleepTimerExpired by mutableStateOf(false)
    /**
     * Handles of the running sleep-timer loop and EPG load; each start cancels the previous one so
     * at most one of each runs.
     */
    private var sleepTimerJob: Job? = null
    private var epgJob: Job? = null

    init {
        // Runs before the auto-login so loginProfiles is filled when login() ends up calling
        // refreshProfiles() again.
        refreshProfiles()
        // The last saved account logs in by itself; an expired one stays on the login screen.
        val saved = repo.loadLogin()
        // Auto-login happens only if the user chose remember, a username is saved and that account
        // is not marked expired; the automatic flag selects the per-profile authentication path in
        // login().
        if (saved.remember && saved.username.isNotBlank() && !repo.isLoginProfileExpired(saved.username)) {
            login(saved.username, saved.password, true, automatic = true)
        }
    }

    /**
     * Clears any pending message on every navigation. Entering VOD or SERIES with an empty list
     * starts a load, so the first visit after login, or after clearCache(), fetches the library.
     */
    fun go(target: Screen) {
        screen = target
        message = null
        when (target) {
            Screen.VOD -> if (vodItems.isEmpty()) loadVod()
            Screen.SERIES -> if (seriesItems.isEmpty()) loadSeries()
            else -> Unit
        }
    }

    /** Where back leads from each screen; HOME and LOGIN have none (the exit dialog asks). */
    fun back() {
        // The LOGIN and HOME branch returns from back() itself, so go() is never called for them.
        go(
            when (screen) {
                Screen.LOGIN, Screen.HOME -> return
                Screen.CATCHUP_PROGRAMMES -> Screen.CATCHUP
                Screen.VOD_DETAILS -> Screen.VOD
                Screen.SERIES_EPISODES -> Screen.SERIES
                // Player screens go back to where playback started, which play() and playCatchup()
                // recorded.
                Screen.PLAYER -> playerReturnScreen
                Screen.CATCHUP_PLAYER -> catchupPlayerReturnScreen
                Screen.VOD_PLAYER -> Screen.VOD_DETAILS
                Screen.SERIES_PLAYER -> Screen.SERIES_EPISODES
                else -> Screen.HOME
            }
        )
    }

    /**
     * Puts the last server that worked at the front, but only if it is still among the configured
     * servers. Configured [A, B, C] with last B gives [B, A, C]; with last D, or none, it gives
     * [A, B, C].
     */
    private fun xtreamServers(): List<String> {
        val configured = getApplication<Application>().resources.getStringArray(R.array.xtream_servers).toList()
        val last = repo.loadLastSuccessfulServer()
        // distinct() removes the second copy of the preferred server.
        return (listOfNotNull(last.takeIf { it in configured }) + configured).distinct()
    }

    // ---------------------------------------------------------------- Login and accounts

    fun refreshProfiles() {
        // The host of the primary last server, or blank if that URL cannot be parsed, is given to
        // every profile.
        val host = runCatching { URL(repo.loadPrimaryLastServer()).host }.getOrDefault("")
        // The first matching rule sets active. An expired account is false; the current session
        // user, matched ignoring case, is true. Any other profile keeps the flag it had in the
        // previous list, or null if it is new.
        loginProfiles = repo.loadLoginProfiles().map { profile ->
            profile.copy(
                host = host,
                active = when {
                    repo.isLoginProfileExpired(profile.username) -> false
                    profile.username.equals(sessionUsername, ignoreCase = true) -> true
                    else -> loginProfiles.firstOrNull { it.username == profile.username }?.active
                }
            )
        }
        m3uProfiles = repo.loadM3uProfiles()
    }

    fun selectLoginProfile(username: String) {
        selectedLoginUsername = username
    }

    fun isLoginProfileExpired(username: String): Boolean = repo.isLoginProfileExpired(username)

    fun showExpiredAccountMessage(username: String) {
        loginError = "A conta $username está EXPIRADA. Ative-a com o código para voltar a entrar."
    }

    fun clearLoginError() {
        loginError = null
        serverUnavailable = false
    }

    /**
     * Stores the password on the matching profile, matched ignoring case. A refusal forces active
     * to false, otherwise the flag is kept; expired also marks the account expired in repo.
     */
    fun updateLoginProfileState(username: String, password: String, error: String?, expired: Boolean, refused: Boolean) {
        loginError = error
        if (expired) repo.markLoginProfileExpired(username)
        loginProfiles = loginProfiles.map {
            if (it.username.equals(username, ignoreCase = true)) it.copy(password = password, active = if (refused) false else it.active) else it
        }
    }

    fun deleteLoginProfile(username: String) {
        // Removes the profile and everything stored for that user, then reloads the lists.
        repo.deleteLoginProfile(username)
        repo.clearUserData(username)
        refreshProfiles()
    }

    fun login(username: String, password: String, remember: Boolean, automatic: Boolean = false) {
        // Only the username is trimmed; the password is sent as typed.
        val user = username.trim()
        if (user.isBlank() || password.isBlank()) {
            loginError = "Preencha o user e a password."
            return
        }
        // Accounts marked expired are not sent to any server until activateLoginProfile() reopens
        // them.
        if (repo.isLoginProfileExpired(user)) {
            showExpiredAccountMessage(user)
            return
        }
        // Remembered for retryLogin(), and lastM3u is cleared so a retry repeats this account
        // login and not an older playlist.
        lastLogin = user to password
        lastM3u = null
        loginError = null
        serverUnavailable = false
        loading = true
        viewModelScope.launch {
            val profile = LocalRepository.LoginProfile(user, password)
            val servers = xtreamServers()
            // Collects the status of each server that refused, for refuseLogin() to classify.
            var statuses = emptyList<String>()
            val result = withContext(Dispatchers.IO) {
                // The last server that worked is tried first with short timeouts.
                val preferred = repo.loadLastSuccessfulServer()
                if (preferred.isNotBlank() && preferred in servers) {
                    val fast = authenticateLastFast(preferred, profile)
                    if (fast.ok) return@withContext preferred to fast
                }
                servers.forEach { server ->
                    val auth = if (automatic) authenticateLastProfile(server, profile) else loginAuthResult(server, user, password)
                    if (auth.ok) return@withContext server to auth
                    statuses = statuses + auth.status
                }
                // Null means every server refused or failed.
                null
            }
            if (result == null) {
                loading = false
                refuseLogin(user, statuses)
            } else {
                startXtreamSession(result.first, result.second, user, password, remember)
            }
        }
    }

    fun retryLogin() {
        lastM3u?.let { loadM3uProfile(it); return }
        lastLogin?.let { (user, pass) -> login(user, pass, true) }
    }

    /**
     * Classifies all failure statuses joined together, and the order of the checks sets the
     * priority. Statuses ["HTTP 401", "Expired"] mark the account expired, not a wrong password.
     * Anything unrecognised, such as timeouts, only sets serverUnavailable.
     */
    private fun refuseLogin(user: String, statuses: List<String>) {
        val text = statuses.joinToString(" ")
        when {
            text.contains("Expired", ignoreCase = true) -> {
                repo.markLoginProfileExpired(user)
                loginError = "Conta EXPIRADA. Contacte o seu fornecedor."
            }
            text.contains("Banned", ignoreCase = true) || text.contains("Disabled", ignoreCase = true) ->
                loginError = "Conta bloqueada pelo servidor."
            text.contains("Não autenticado") || text.contains("HTTP 401") || text.contains("HTTP 403") ->
                loginError = "User ou password inválidos."
            else -> serverUnavailable = true
        }
        refreshProfiles()
    }

    /**
     * Values returned by the server win; the server tried and the typed credentials are used only
     * where the auth result leaves a field blank.
     */
    private suspend fun startXtreamSession(server: String, auth: AuthResult, user: String, password: String, remember: Boolean) {
        selectedLoginUsername = user
        sessionUsername = auth.username.ifBlank { user }
        sessionPassword = auth.password.ifBlank { password }
        loggedInServer = auth.baseUrl.ifBlank { server }
        streamBaseUrl = auth.streamBaseUrl.ifBlank { loggedInServer }
        serverTimeZone = auth.serverTimeZone
        sessionExpiry = auth.expiryTimestamp
        // Cleared here; loadM3uProfile() sets it again after this returns when the session came
        // from an Xtream-backed playlist.
        activeM3uProfile = null
        repo.saveLogin(user, password, remember)
        repo.clearLoginProfileExpired(user)
        repo.saveLastSuccessfulServer(server)
        // Records when this server last validated the account and its expiry.
        repo.savePrimaryValidationSnapshot(System.currentTimeMillis(), auth.expiryTimestamp, server)
        // Favourites are read for the account name the server returned, which is also the key
        // later saves use.
        vodFavorites = repo.loadVodFavoriteIds(sessionUsername)
        seriesFavorites = repo.loadSeriesFavoriteIds(sessionUsername)
        // Emptied so the next go(VOD) or go(SERIES) loads the new account's library.
        vodItems = emptyList()
        seriesItems = emptyList()
        refreshProfiles()
        // Any failure while loading or parsing live channels gives null. The session still starts
        // with an empty channel list and a message instead of failing the login.
        val live = runCatching {
            coroutineScope { parseLiveResult(loadLivePayload(loggedInServer, this@TVPlayerViewModel), streamBaseUrl) }
        }.getOrNull()
        showChannels(live?.second.orEmpty())
        loading = false
        checkExpiryWarning()
        startSleepTimer()
        // go() clears message, so the channel-load error is set only after navigating, otherwise
        // it would be wiped.
        go(Screen.HOME)
        if (live == null) message = "Não foi possível carregar os canais."
        // Started last so the EPG works on the channel list just shown.
        startEpgLoad()
    }

    /**
     * Keeps the selected live group if it still exists, else picks the first non-adult group, then
     * any first group, then "" for no channels. The guide category only needs to exist, so it may
     * fall on an adult group.
     */
    private fun showChannels(list: List<Channel>) {
        channels = list
        val groups = groups()
        if (selectedGroup !in groups) selectedGroupState = groups.firstOrNull { !isAdultCategory(it) } ?: groups.firstOrNull().orEmpty()
        if (guideSelectedCategory !in groups) guideSelectedCategory = groups.firstOrNull().orEmpty()
    }

    fun logout() {
        // Both jobs are cancelled first so neither writes state for the closed session.
        sleepTimerJob?.cancel()
        epgJob?.cancel()
        sessionUsername = ""
        sessionPassword = ""
        loggedInServer = ""
        streamBaseUrl = ""
        sessionExpiry = null
        activeM3uProfile = null
        channels = emptyList()
        programming = emptyMap()
        pastProgrammes = emptyMap()
        futureProgrammes = emptyMap()
        directEpg.clear()
        vodItems = emptyList()
        seriesItems = emptyList()
        parentalUnlocked = false
        // Clearing the saved login stops init from logging in again on the next start; favourites,
        // recents and caches stay.
        repo.clearLogin()
        refreshProfiles()
        go(Screen.LOGIN)
    }

    private fun checkExpiryWarning() {
        // Example: an expiry 3 days ahead gives a millisLeft of about 259,200,000, inside the
        // 7-day window, so the warning shows unless that same expiry was acknowledged. An expiry
        // already past gives a negative value and no warning.
        val expiry = sessionExpiry ?: return
        val millisLeft = expiry * 1000L - System.currentTimeMillis()
        if (millisLeft in 0..EXPIRY_WARNING_MS && !repo.expiryWarningAcknowledged(expiry)) {
            expiryWarningTimestamp = expiry
        }
    }

    fun acknowledgeExpiryWarning() {
        repo.acknowledgeExpiryWarning(expiryWarningTimestamp)
        expiryWarningTimestamp = null
    }

    // ---------------------------------------------------------------- Activation (licence server)

    /** Sends the code and its password to the activation server; the device is activated only on success. */
    fun activateDevice(code: String, password: String) {
        // Only exactly eight digits, after trimming, are sent.
        val cleanCode = code.trim()
        if (!cleanCode.matches(Regex("\\d{8}"))) {
            activationMessage = "O código de ativação tem 8 dígitos."
            return
        }
        activationMessage = "A ativar…"
        viewModelScope.launch {
            val error = withContext(Dispatchers.IO) { requestActivation("code" to cleanCode, "password" to password) }
            // requestActivation() returns null on success, so a null error becomes the success
            // text.
            activationMessage = error ?: "Dispositivo ativado."
        }
    }

    /** Asks the activation server to reopen an expired account; returns the refusal, or null once reopened. */
    fun activateLoginProfile(username: String): String? {
        // runBlocking makes this call synchronous: the caller waits for the request, which is
        // bounded by requestActivation's 5 s connect and 8 s read timeouts.
        val code = repo.loadDeviceActivationCode()
        val error = runBlocking(Dispatchers.IO) { requestActivation("code" to code, "username" to username) }
        // Only a successful reopening clears the expired mark, letting login() try the account
        // again.
        if (error == null) repo.clearLoginProfileExpired(username)
        refreshProfiles()
        return error
    }

    /**
     * A form-encoded POST. The values are URL-encoded and the keys are sent as given. Null means
     * success; any other result is a message to show.
     */
    private fun requestActivation(vararg params: Pair<String, String>): String? = runCatching {
        val conn = URL(getApplication<Application>().getString(R.string.activation_url)).openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 8000
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { out ->
            out.write(params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }.toByteArray())
        }
        try {
            val ok = conn.responseCode in 200..299
            // A non-2xx answer is read from the error stream. If that stream is null, the body is
            // empty and no JSON is parsed.
            val body = (if (ok) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
            val json = runCatching { JSONObject(body) }.getOrNull()
            // Both a 2xx status and "ok": true are needed. Then the first parameter's value, the
            // code in both callers, is saved with the returned expiry.
            if (ok && json?.optBoolean("ok", false) == true) {
                repo.saveDeviceActivation(params.first().second, json.optString("expiry", ""))
                null
            } else {
                // The server's message when it sent one, otherwise the status: a 500 with a
                // non-JSON body gives "Ativação recusada (HTTP 500).".
                json?.optString("message", "")?.ifBlank { null } ?: "Ativação recusada (HTTP ${conn.responseCode})."
            }
        } finally {
            // The finally block disconnects even when reading the response throws; that exception
            // then becomes the unavailable message below.
            conn.disconnect()
        }
    }.getOrElse { "Servidor de ativação indisponível." }

    // ---------------------------------------------------------------- M3U lists

    fun saveM3uProfile(name: String, url: String, epgUrl: String, pin: String): Boolean {
        // Only http and https playlist URLs are accepted.
        val cleanUrl = url.trim()
        if (!cleanUrl.startsWith("http://") && !cleanUrl.startsWith("https://")) {
            loginError = "URL M3U inválida."
            return false
        }
        // The PIN is optional, but when given it must be exactly four digits.
        if (pin.isNotBlank() && !pin.matches(Regex("\\d{4}"))) {
            loginError = "O PIN tem 4 dígitos."
            return false
        }
        val uri = android.net.Uri.parse(cleanUrl)
        val user = uri.getQueryParameter("username").orEmpty()
        val pass = uri.getQueryParameter("password").orEmpty()
        if (uri.path.orEmpty().endsWith("get.php") && user.isNotBlank()) {
            // An Xtream playlist link: keep its server and credentials so the list logs in through the API.
            val server = cleanUrl.substringBefore("/get.php")
            repo.saveXtreamProfile(name, cleanUrl, epgUrl.ifBlank { XtreamAuth.xmltvUrl(server, user, pass) }, server, user, pass)
        }
        // The EPG URL is the one typed, else the one saved before for the same playlist URL, else
        // blank. The PIN is stored only as its hash, and as blank when none was given.
        repo.saveM3uProfile(name, cleanUrl, epgUrl.ifBlank { repo.loadM3uProfiles().firstOrNull { it.url == cleanUrl }?.epgUrl.orEmpty() }, pin.takeIf { it.isNotBlank() }?.let(::hashPin).orEmpty())
        loginError = null
        refreshProfiles()
        return true
    }

    fun deleteM3uProfile(profile: LocalRepository.M3uProfile) {
        repo.deleteM3uProfile(profile.url)
        refreshProfiles()
    }

    fun loadAccountM3uDirect(m3uUrl: String, displayName: String) {
        // Prefers the saved profile for this URL, so its PIN, EPG URL and Xtream data apply;
        // otherwise it opens a bare profile with the display name.
        openM3uProfile(m3uProfiles.firstOrNull { it.url == m3uUrl } ?: LocalRepository.M3uProfile(displayName, m3uUrl))
    }

    fun openM3uProfile(profile: LocalRepository.M3uProfile) {
        // A PIN-protected list waits in pendingM3uProfile until submitM3uPin() checks the PIN.
        if (profile.pinHash.isNotBlank()) {
            pendingM3uProfile = profile
            pinError = null
        } else {
            loadM3uProfile(profile)
        }
    }

    fun submitM3uPin(pin: String) {
        val profile = pendingM3uProfile ?: return
        // Compares hashes, so the PIN itself is never stored; hashPin() trims, so " 1234" matches
        // "1234".
        if (hashPin(pin) != profile.pinHash) {
            pinError = "PIN errado."
            return
        }
        pendingM3uProfile = null
        pinError = null
        loadM3uProfile(profile)
    }

    fun cancelM3uPin() {
        pendingM3uProfile = null
        pinError = null
    }

    private fun loadM3uProfile(profile: LocalRepository.M3uProfile) {
        // Remembered for retryLogin(), which tries it before any account login.
        lastM3u = profile
        loginError = null
        serverUnavailable = false
        loading = true
        viewModelScope.launch {
            // Xtream-backed lists first try the API login. If it fails or throws, the code falls
            // through and loads the playlist file like any other list.
            if (profile.sourceType == "XTREAM" && profile.xtreamServer.isNotBlank()) {
                val auth = withContext(Dispatchers.IO) {
                    runCatching { authenticateXtream(profile.xtreamServer, profile.xtreamUsername, profile.xtreamPassword) }
                        .getOrElse { AuthResult(false, status = it.javaClass.simpleName) }
                }
                if (auth.ok) {
                    startXtreamSession(profile.xtreamServer, auth, profile.xtreamUsername, profile.xtreamPassword, false)
                    // Set after startXtreamSession(), which clears it, so the session stays linked
                    // to this profile.
                    activeM3uProfile = profile
                    return@launch
                }
            }
            config = PlaylistConfig(profile.name, profile.url, profile.epgUrl)
            repo.saveConfig(config)
            // One internal cache file per playlist URL, named by the URL's hash code.
            val cacheFile = File(getApplication<Application>().filesDir, "playlist_${profile.url.hashCode()}.m3u")
            val text = withContext(Dispatchers.IO) {
                // A fresh download is written to both caches. If the download fails, the internal
                // file is read, and if that is missing or blank, the shared cached playlist.
                runCatching { loadM3uText() }.getOrNull()?.also { fresh ->
                    saveCachedPlaylist(fresh)
                    writeInternalM3uCache(cacheFile, fresh)
                } ?: runCatching { readInternalM3uCache(cacheFile) }.getOrDefault("").ifBlank { loadCachedM3u(this@TVPlayerViewModel) }
            }
            // Parsing runs on the Default dispatcher, off the main thread.
            val parsed = withContext(Dispatchers.Default) { parseM3u(text) }
            loading = false
            // An empty result, whether from no text or nothing parsable, leaves the previous
            // session untouched and only reports the server as unavailable.
            if (parsed.isEmpty()) {
                serverUnavailable = true
                return@launch
            }
            // Blank credentials mark a plain M3U session: epgSourceUrl() then uses the playlist's
            // EPG, and loadVod() and loadSeries() report failure.
            sessionUsername = ""
            sessionPassword = ""
            loggedInServer = ""
            streamBaseUrl = ""
            sessionExpiry = null
            activeM3uProfile = profile
            allM3uChannels = parsed
            hiddenGroups = repo.loadHiddenM3uGroups(profile.url)
            // Hidden groups are restored per playlist URL before the channels are shown.
            showChannels(parsed.filter { it.group !in hiddenGroups })
            startSleepTimer()
            go(Screen.HOME)
            startEpgLoad()
        }
    }

    /**
     * Built from every parsed channel, hidden groups included, so a hidden group can be shown
     * again.
     */
    fun m3uGroups(): List<String> = allM3uChannels.map { it.group }.distinct()

    fun toggleHiddenGroup(group: String) {
        // Only works while an M3U list is active, since hidden groups are stored per playlist URL.
        val profile = activeM3uProfile ?: return
        hiddenGroups = if (group in hiddenGroups) hiddenGroups - group else hiddenGroups + group
        repo.saveHiddenM3uGroups(profile.url, hiddenGroups)
        showChannels(allM3uChannels.filter { it.group !in hiddenGroups })
    }

    // ---------------------------------------------------------------- Live TV

    fun groups(): List<String> = channels.map { it.group.ifBlank { "Outros" } }.distinct()

    /**
     * Adult groups are shown with a lock prefix; the group key itself is unchanged.
     */
    fun displayCategoryName(group: String): String = if (isAdultCategory(group)) "🔒 $group" else group

    fun isAdultCategory(group: String): Boolean {
        // A case-insensitive substring match on the root locale: "Filmes 18+" and "Canais XXX"
        // both count, and "Erótico" matches through "erótic".
        val g = group.lowercase(Locale.ROOT)
        return ADULT_MARKERS.any { it in g }
    }

    fun lockParentalSession() {
        parentalUnlocked = false
    }

    fun setSelectedGroup(group: String) {
        // While locked, an adult group is only parked until submitParentalPin() succeeds, so the
        // selection does not change yet.
        if (isAdultCategory(group) && !parentalUnlocked) {
            pendingAdultGroup = group
            pinError = null
        } else {
            selectedGroupState = group
        }
    }

    /**
     * Parks the channel and clears the last PIN error; submitParentalPin() plays it on success.
     */
    fun prepareAdultChannelPin(ch: Channel) {
        pendingAdultChannel = ch
        pinError = null
    }

    fun submitParentalPin(pin: String) {
        val stored = repo.loadParentalPinHash()
        // Without a stored parental PIN, adult content cannot be unlocked at all.
        if (stored.isBlank()) {
            pinError = "Defina primeiro um PIN parental nas Definições."
            return
        }
        if (hashPin(pin) != stored) {
            pinError = "PIN errado."
            return
        }
        // Unlocking applies whatever was waiting: the parked group is selected and the parked
        // channel plays.
        parentalUnlocked = true
        pinError = null
        pendingAdultGroup?.let { selectedGroupState = it }
        pendingAdultGroup = null
        pendingAdultChannel?.let { ch ->
            pendingAdultChannel = null
            play(ch)
        }
    }

    fun cancelParentalPin() {
        pendingAdultGroup = null
        pendingAdultChannel = null
        pinError = null
    }

    /**
     * Locked adult groups show no channels. A blank group is matched as "Outros", the same name
     * groups() gives it.
     */
    fun channelsOfGroup(group: String): List<Channel> =
        if (isAdultCategory(group) && !parentalUnlocked) emptyList() else channels.filter { it.group.ifBlank { "Outros" } == group }

    fun play(ch: Channel, from: Screen = screen) {
        currentChannel = ch
        // When play() is called from the player itself (zapping), the original return screen is
        // kept.
        playerReturnScreen = if (from == Screen.PLAYER) playerReturnScreen else from
        // Moves the channel to the front without duplicates and keeps 20 entries: recents [b, a,
        // c] after playing a become [a, b, c].
        recent = (listOf(ch.id) + recent.filterNot { it == ch.id }).take(MAX_RECENTS)
        repo.saveRecent(recent)
        // Stored per user as the last channel watched.
        repo.saveLastLiveChannel(sessionUsername, ch.id)
        go(Screen.PLAYER)
    }

    /** Stream URLs tried in order: the channel's own, then an Xtream live stream without its extension. */
    fun liveCandidates(ch: Channel): List<String> =
        listOf(ch.streamUrl, ch.streamUrl.removeSuffix(".ts")).distinct()

    fun toggleFavorite(ch: Channel) {
        favorites = if (ch.id in favorites) favorites - ch.id else favorites + ch.id
        // Saved without a username, so these favourites are shared by all accounts on the device.
        repo.saveFavorites(favorites)
    }

    fun favoriteChannels(): List<Channel> = channels.filter { it.id in favorites }

    /**
     * Keeps the recents order and skips ids missing from the current channel list.
     */
    fun recentChannels(): List<Channel> = recent.mapNotNull { id -> channels.firstOrNull { it.id == id } }

    fun searchChannels(query: String): List<Channel> {
        // The query is trimmed and lower-cased; a blank query returns nothing rather than every
        // channel.
        val q = query.trim().lowercase(Locale.ROOT)
        if (q.isBlank()) return emptyList()
        // Matches a substring of the name or group, or the exact channel number. "5" finds channel
        // 5 and any name containing "5".
        return channels.filter {
            it.name.lowercase(Locale.ROOT).contains(q) || it.group.lowercase(Locale.ROOT).contains(q) || it.number.toString() == q
        }.distinctBy { it.streamUrl }
    }

    // ---------------------------------------------------------------- EPG

    private fun startEpgLoad() {
        // Cancels a running load so only one EPG job writes the guide state.
        epgJob?.cancel()
        epgJob = viewModelScope.launch { InternalEpgLoad(this@TVPlayerViewModel)() }
    }

    fun refreshEpg() {
        epgJob?.cancel()
        // force makes loadInternalEpg() download even when the cache is recent.
        epgJob = viewModelScope.launch { loadInternalEpg(force = true) }
    }

    private fun epgSourceUrl(): String = when {
        // A plain M3U session, which is active with no username, uses the playlist's EPG, else the
        // global one. Otherwise a global EPG URL overrides the Xtream XMLTV endpoint.
        // Xtream-backed lists have a username, so they take the second or third branch.
        activeM3uProfile != null && sessionUsername.isBlank() -> config.epgUrl.ifBlank { repo.loadGlobalEpgUrl() }
        repo.loadGlobalEpgUrl().isNotBlank() -> repo.loadGlobalEpgUrl()
        else -> XtreamAuth.xmltvUrl(loggedInServer, sessionUsername, sessionPassword)
    }

    /** Shows the cached programme guide at once, then fetches a fresh one when the cache is old or forced. */
    suspend fun loadInternalEpg(force: Boolean = false) {
        epgLoading = true
        val user = sessionUsername
        // One internal XML file per user, named by the hash of the lower-cased name; plain M3U
        // sessions, which have a blank name, all share one file.
        val cacheFile = File(getApplication<Application>().filesDir, "epg_${user.lowercase().hashCode()}.xml")
        val updatedAt = repo.userCachedEpgUpdatedAt(user)
        // The processed snapshot is shown first so the guide has data before any XML is parsed.
        val snapshot = repo.loadUserProcessedEpgSnapshot(user, updatedAt)
        if (snapshot.isNotEmpty()) programming = snapshot
        // Account sessions read their own cached XML; plain M3U sessions read the shared cache.
        val cached = withContext(Dispatchers.IO) {
            if (user.isNotBlank()) loadAuthorizedCachedXml(this@TVPlayerViewModel) else loadCachedXml(this@TVPlayerViewModel)
        }
        if (cached.isNotBlank()) withContext(Dispatchers.Default) { applyAuthorizedCachedXml(this@TVPlayerViewModel, cached) }
        // With the 6-hour limit, a guide fetched 7 hours ago counts as stale and is downloaded
        // again.
        val stale = System.currentTimeMillis() - updatedAt > EPG_MAX_AGE_MS
        val url = epgSourceUrl()
        // A download happens only when forced, when there is no cache or when the cache is stale,
        // and only if some EPG URL exists.
        if ((force || cached.isBlank() || stale) && url.isNotBlank()) {
            val fresh = withContext(Dispatchers.IO) { runCatching { loadUserEpgXml(url) }.getOrNull() }
                ?: if (cached.isBlank()) withContext(Dispatchers.IO) { readInternalEpgCache(cacheFile) } else ""
            if (fresh.isNotBlank()) {
                withContext(Dispatchers.IO) {
                    if (user.isNotBlank()) saveUserEpgCache(this@TVPlayerViewModel, user, fresh) else repo.saveCachedEpg(fresh)
                    writeInternalEpgCache(cacheFile, fresh)
                }
                withContext(Dispatchers.Default) { applyUserEpgXml(this@TVPlayerViewModel, fresh) }
                // The snapshot is saved with the new cache time so the next start shows it at
                // once.
                repo.saveUserProcessedEpgSnapshot(user, programming, repo.userCachedEpgUpdatedAt(user))
            }
        }
        // Cleared before the per-channel warm-up, so that slower background work does not hold the
        // loading state.
        epgLoading = false
        // Channels that the XMLTV does not cover get their short EPG from the server, a few at a time.
        if (user.isNotBlank()) {
            // Only channels that the XMLTV result does not cover are warmed, one per stream id.
            warmDirectEpgProgressively(channels.filter { epgKey(it) !in programming }.distinctBy { it.streamId }, 4, 300)
        }
    }

    fun applyProgrammingXml(xml: String) {
        // Blank XML is ignored so the current guide is kept.
        if (xml.isBlank()) return
        // Keeps 24 hours of past programmes for the guide and catch-up, and up to 24 coming
        // programmes per channel.
        val (nowNext, past) = XmlTvParser.parseGuideWindow(xml, previousHours = 24)
        programming = nowNext
        pastProgrammes = past
        futureProgrammes = XmlTvParser.parseFutureProgrammes(xml, perChannelLimit = 24)
    }

    /**
     * The EPG key is the tvg-id, or the channel id when the playlist gave none.
     */
    private fun epgKey(ch: Channel): String = ch.tvgId.ifBlank { ch.id }

    suspend fun requestDirectXtreamEpg(ch: Channel) {
        // Needs an Xtream session and a real stream id; otherwise there is nothing to request.
        if (ch.streamId <= 0 || sessionUsername.isBlank() || loggedInServer.isBlank()) return
        val now = System.currentTimeMillis()
        // A window saved less than 30 minutes ago is reused without any network call.
        if (now - repo.directEpgWindowUpdatedAt(sessionUsername, ch.streamId) < DIRECT_EPG_MAX_AGE_MS) {
            directEpg[ch.streamId] = repo.loadDirectEpgWindow(sessionUsername, ch.streamId)
            return
        }
        val shortRaw = fetchShortRaw(loggedInServer, this, ch)
        // A fetch result starting with "__ERROR__", or one that fails to parse, gives an empty
        // list.
        var list = if (shortRaw.startsWith("__ERROR__")) emptyList() else runCatching { parseShortEpg(shortRaw, ch) }.getOrDefault(emptyList())
        // When the short EPG has nothing still running or coming, for example only past entries,
        // the full EPG is fetched instead.
        if (list.none { it.stopMillis > now }) {
            val fullRaw = FullRawFetch(loggedInServer, this, ch)()
            if (!fullRaw.startsWith("__ERROR__")) list = runCatching { FullEpgParse(fullRaw, ch)() }.getOrDefault(emptyList())
        }
        val ordered = list.sortedWith(ApplyDirectEpgWindowStartComparator())
        // An empty result leaves any previous window in directEpg as it was.
        if (ordered.isNotEmpty()) {
            // Only entries that have not ended are saved, while state keeps the whole ordered
            // window.
            saveDirectEpg(this, ch, ordered.filter { it.stopMillis > now })
            directEpg[ch.streamId] = ordered
        }
    }

    private fun nowNextFromWindow(window: List<EpgProgramme>, now: Long): NowNext {
        val sorted = window.sortedWith(NowNextFromWindowComparator())
        // Current is the last programme, in comparator order, whose span holds now. Next is the
        // first that starts at or after the current one's stop, or at or after now when nothing is
        // running. With 10:00–11:00 and 11:00–12:00 at 10:30, the first is current and the second
        // next.
        val current = sorted.lastOrNull { it.startMillis <= now && now < it.stopMillis }
        val next = sorted.firstOrNull { it.startMillis >= (current?.stopMillis ?: now) }
        return NowNext(current, next)
    }

    /** Now and next of a channel: the XMLTV first, the channel's short EPG where it has nothing current. */
    fun nowNext(ch: Channel): NowNext {
        val now = System.currentTimeMillis()
        val fromXml = programming[epgKey(ch)] ?: programming[ch.id]
        // The XMLTV now-and-next is used only while its current programme is still running.
        if (fromXml?.now != null && fromXml.now.stopMillis > now) return fromXml
        val window = directEpg[ch.streamId].orEmpty()
        if (window.isNotEmpty()) return nowNextFromWindow(window, now)
        val future = futureProgrammes[epgKey(ch)].orEmpty()
        // With nothing running, only a next programme is given: XMLTV's own next, else the first
        // future entry, else none.
        return NowNext(null, fromXml?.next ?: future.firstOrNull())
    }

    /** The day's schedule of a channel in the guide: past, current and coming programmes, merged and ordered. */
    fun scheduleForChannel(ch: Channel): List<EpgProgramme> {
        val key = epgKey(ch)
        val nn = programming[key]
        // Merges the XMLTV past, current and future entries with the channel's short EPG window.
        val merged = pastProgrammes[key].orEmpty() + listOfNotNull(nn?.now) + futureProgrammes[key].orEmpty() + directEpg[ch.streamId].orEmpty()
        // distinctBy keeps the first entry for each start time, so XMLTV entries win over
        // short-EPG entries that start at the same moment.
        return merged.distinctBy { it.startMillis }.sortedWith(MergeEpgComparator())
    }

    fun selectGuideCategory(group: String) {
        guideSelectedCategory = group
    }

    fun selectGuideChannel(channelId: String) {
        guideSelectedChannelId = channelId
    }

    fun saveGuideScrollState(categoryIndex: Int, categoryOffset: Int, channelIndex: Int, channelOffset: Int) {
        guideCategoryScrollIndex = categoryIndex
        guideCategoryScrollOffset = categoryOffset
        guideChannelScrollIndex = channelIndex
        guideChannelScrollOffset = channelOffset
        // Also saved in repo with the selected category and channel, so the guide reopens where it
        // was left.
        repo.saveGuidePosition(guideSelectedCategory, guideSelectedChannelId, categoryIndex, categoryOffset, channelIndex, channelOffset)
    }

    /** Plays a past guide programme of an archive channel as catch-up. */
    fun playFromGuide(ch: Channel, programme: EpgProgramme) {
        catchupChannel = ch
        // The catch-up list is built from this channel's programmes that have already ended, so
        // playNextCatchupProgramme() can continue from the chosen one.
        catchupProgrammes = scheduleForChannel(ch).filter { it.stopMillis <= System.currentTimeMillis() }
        viewModelScope.launch { playGuideCatchup(programme, loggedInServer, ch) }
    }

    // ---------------------------------------------------------------- Catch-up

    fun catchupChannels(): List<Channel> = channels.filter { it.catchupEnabled }.distinctBy { it.streamId }

    /**
     * At least one day, so today is always listed even when archiveDays is 0.
     */
    fun catchupAvailableDays(ch: Channel): Int = ch.archiveDays.coerceAtLeast(1)

    fun openCatchup(ch: Channel) {
        // State is reset and the screen opened before loading, so the list fills in while it is
        // already shown.
        catchupChannel = ch
        catchupProgrammes = emptyList()
        catchupDayOffsetState = 0
        catchupLoading = true
        go(Screen.CATCHUP_PROGRAMMES)
        viewModelScope.launch {
            val now = System.currentTimeMillis()
            val fromServer = withContext(Dispatchers.IO) {
                runCatching { parseCatchupEpg(loadCatchupRaw(loggedInServer, this@TVPlayerViewModel, ch), ch) }.getOrDefault(emptyList())
            }.filter { it.stopMillis <= now && it.hasArchive != false }
            // When the server returns nothing usable, programmes are taken from the cached XMLTV
            // instead.
            catchupProgrammes = fromServer.ifEmpty {
                withContext(Dispatchers.Default) { catchupFromCache(this@TVPlayerViewModel, ch, loadCatchupCachedXml(this@TVPlayerViewModel)) }
            }.sortedWith(OpenCatchupDescendingComparator())
            catchupLoading = false
        }
    }

    fun catchupProgrammesFromCachedXml(ch: Channel, cachedXml: String): List<EpgProgramme> {
        val now = System.currentTimeMillis()
        // With archiveDays 3, only programmes that started within the last 3 × 86,400,000 ms and
        // have already ended are kept.
        val oldest = now - catchupAvailableDays(ch) * DAY_MS
        return XmlTvParser.parse(cachedXml)
            .filter { it.channelId == epgKey(ch) && it.stopMillis <= now && it.startMillis >= oldest }
            .sortedWith(CatchupFromCachedXmlStartComparator1())
    }

    /** (day offset, label) of each archive day of the channel, today first. */
    fun catchupDays(ch: Channel): List<Pair<Int, String>> {
        // Day labels in European Portuguese. With archiveDays 3 the list is [(0, "Hoje"), (1,
        // "Ontem"), (2, a short weekday and dd/MM)].
        val format = SimpleDateFormat("EEE dd/MM", Locale("pt", "PT"))
        return (0 until catchupAvailableDays(ch)).map { offset ->
            offset to when (offset) {
                0 -> "Hoje"
                1 -> "Ontem"
                else -> format.format(System.currentTimeMillis() - offset * DAY_MS)
            }
        }
    }

    fun setSelectedCatchupDayOffset(offset: Int) {
        catchupDayOffsetState = offset
    }

    fun catchupProgrammesOfDay(offset: Int): List<EpgProgramme> {
        // Matches on the calendar day of the device's time zone. A programme counts for the day it
        // starts on, so one from 23:30 to 00:30 belongs to the earlier day.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -offset) }
        return catchupProgrammes.filter { p ->
            val c = Calendar.getInstance().apply { timeInMillis = p.startMillis }
            c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
        }
    }

    fun playCatchup(ch: Channel, programme: EpgProgramme) {
        catchupChannel = ch
        selectedCatchupProgramme = programme
        // Catch-up started from the programme list goes back to that list.
        catchupPlayerReturnScreen = Screen.CATCHUP_PROGRAMMES
        go(Screen.CATCHUP_PLAYER)
    }

    /** The timeshift URLs of the selected programme, its start in the server's time zone. */
    fun catchupCandidates(): List<String> {
        val ch = catchupChannel ?: return emptyList()
        val programme = selectedCatchupProgramme ?: return emptyList()
        // The server's zone when it reported one; an unknown zone ID is handled by TimeZone
        // itself.
        val zone = serverTimeZone.takeIf { it.isNotBlank() }?.let(TimeZone::getTimeZone) ?: TimeZone.getDefault()
        val start = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply { timeZone = zone }.format(programme.startMillis)
        // The duration in whole minutes: 5,400,000 ms gives 90.
        val minutes = ((programme.stopMillis - programme.startMillis) / 60_000L).toInt()
        // The four URL forms are returned in this order, all with the same start and duration.
        val base = streamBaseUrl.ifBlank { loggedInServer }
        return listOf(
            XtreamAuth.catchupPathUrl(base, sessionUsername, sessionPassword, ch.streamId, start, minutes),
            XtreamAuth.catchupUrl(base, sessionUsername, sessionPassword, ch.streamId, start, minutes),
            XtreamAuth.catchupQueryUrl(base, sessionUsername, sessionPassword, ch.streamId, start, minutes),
            XtreamAuth.catchupAltPathUrl(base, sessionUsername, sessionPassword, ch.streamId, start, minutes)
        )
    }

    /** Moves on to the programme that follows the one that ended; false when there is none. */
    fun playNextCatchupProgramme(): Boolean {
        val current = selectedCatchupProgramme ?: return false
        // Picks the first programme, in comparator order, that starts at or after the current
        // one's stop and has already ended. Nothing qualifying gives false.
        val next = catchupProgrammes.sortedWith(NextProgrammesAfterComparator())
            .firstOrNull { it.startMillis >= current.stopMillis && it.stopMillis <= System.currentTimeMillis() }
            ?: return false
        selectedCatchupProgramme = next
        return true
    }

    // ---------------------------------------------------------------- Movies

    fun loadVod() {
        viewModelScope.launch {
            // A plain M3U session has no username, so it gets no library and the error message.
            val library = if (sessionUsername.isBlank()) null else loadVodLibrary(loggedInServer, this@TVPlayerViewModel)
            if (library == null) {
                message = "Não foi possível carregar os filmes."
                return@launch
            }
            vodCategories = library.first
            vodItems = library.second
            // Keeps the selected category if it still exists, else the first one, else "".
            if (vodCategories.none { it.id == selectedVodCategory }) selectedVodCategory = vodCategories.firstOrNull()?.id.orEmpty()
        }
    }

    fun vodOfCategory(categoryId: String): List<VodItem> = when (categoryId) {
        // FAVORITES_CATEGORY is a pseudo-category id meaning the user's favourite movies.
        FAVORITES_CATEGORY -> vodItems.filter { it.id in vodFavorites }
        else -> vodItems.filter { it.categoryId == categoryId }
    }

    fun openVodDetails(item: VodItem) {
        selectedVod = item
        // Details are filled at once from the list item; openVodDetails() then replaces them with
        // the server's fuller info.
        selectedVodDetails = VodDetails(
            name = item.name, plot = item.plot, genre = item.genre, duration = item.duration,
            releaseDate = item.releaseDate, rating = item.rating, director = item.director, cast = item.cast,
            posterUrl = item.streamIcon
        )
        go(Screen.VOD_DETAILS)
        viewModelScope.launch {
            val json = withContext(Dispatchers.IO) { runCatching { loadVodInfoJson(loggedInServer, this@TVPlayerViewModel, item) }.getOrNull() }
            // A response for a movie the user has already left is dropped.
            if (json != null && selectedVod == item) selectedVodDetails = enrichVodDetails(this@TVPlayerViewModel, json, item)
        }
    }

    fun toggleVodFavorite(item: VodItem) {
        vodFavorites = if (item.id in vodFavorites) vodFavorites - item.id else vodFavorites + item.id
        repo.saveVodFavoriteIds(sessionUsername, vodFavorites)
    }

    fun vodCandidates(item: VodItem): List<String> {
        val base = streamBaseUrl.ifBlank { loggedInServer }
        // The container extension goes first, then mp4 and mkv. distinct() drops a repeat, so
        // "mkv" gives [mkv, mp4].
        return (listOf(item.containerExtension) + listOf("mp4", "mkv"))
            .map { XtreamAuth.vodStreamUrl(base, sessionUsername, sessionPassword, item.id, it) }.distinct()
    }

    /** Where a movie resumes: its saved position unless it was watched to the end. */
    fun vodResumePosition(id: Int): Long {
        val (position, duration) = repo.loadVodProgress(sessionUsername, id)
        // A movie marked watched, or stopped at 95 % or more, starts again from 0. At 96 min of
        // 100 the result is 0; at 40 min it is 2,400,000 ms.
        return if (isVodWatched(id) || (duration > 0 && position >= duration * WATCHED_SHARE)) 0L else position
    }

    fun saveVodPlaybackProgress(id: Int, positionMs: Long, durationMs: Long) {
        repo.saveVodProgress(sessionUsername, id, positionMs, durationMs)
        // Crossing 95 % of the duration adds the movie to the account's watched set.
        if (durationMs > 0 && positionMs >= durationMs * WATCHED_SHARE) {
            repo.saveWatchedIds(sessionUsername, "vod", repo.loadWatchedIds(sessionUsername, "vod") + id)
        }
        // Bumped so screens that read progressVersion recompose with the new progress.
        progressVersion++
    }

    /**
     * The progressVersion test is always true. It is there so that Compose records a read of the
     * counter, because the watched set itself lives in repo.
     */
    fun isVodWatched(id: Int): Boolean = progressVersion >= 0 && id in repo.loadWatchedIds(sessionUsername, "vod")

    /**
     * Reading progressVersion through let registers it as a Compose dependency, the same way as in
     * isVodWatched().
     */
    fun vodProgressPercent(id: Int): Int = progressVersion.let { percent(repo.loadVodProgress(sessionUsername, id)) }

    fun saveVodGridPosition(index: Int, offset: Int) {
        vodGridIndex = index
        vodGridOffset = offset
    }

    // ---------------------------------------------------------------- Series

    fun loadSeries() {
        viewModelScope.launch {
            val library = if (sessionUsername.isBlank()) null else loadSeriesLibrary(loggedInServer, this@TVPlayerViewModel)
            if (library == null) {
                message = "Não foi possível carregar as séries."
                return@launch
            }
            seriesCategories = library.first
            seriesItems = library.second
            if (seriesCategories.none { it.id == selectedSeriesCategory }) selectedSeriesCategory = seriesCategories.firstOrNull()?.id.orEmpty()
        }
    }

    fun seriesOfCategory(categoryId: String): List<SeriesItem> = when (categoryId) {
        // The favourites pseudo-category lists the series marked as favourites.
        FAVORITES_CATEGORY -> seriesItems.filter { it.id in seriesFavorites }
        else -> seriesItems.filter { it.categoryId == categoryId }
    }

    fun toggleSeriesFavorite(item: SeriesItem) {
        seriesFavorites = if (item.id in seriesFavorites) seriesFavorites - item.id else seriesFavorites + item.id
        repo.saveSeriesFavoriteIds(sessionUsername, seriesFavorites)
    }

    fun openSeries(item: SeriesItem) {
        selectedSeries = item
        // The basic details are shown at once; the episode list stays empty until the server
        // answers.
        seriesDetails = SeriesDetails(name = item.name, plot = item.plot, rating = item.rating, coverUrl = item.cover)
        episodes = emptyList()
        go(Screen.SERIES_EPISODES)
        viewModelScope.launch {
            val json = withContext(Dispatchers.IO) { runCatching { openSeriesJson(loggedInServer, this@TVPlayerViewModel, item) }.getOrNull() }
            if (json == null) {
                message = "Não foi possível abrir a série."
                return@launch
            }
            seriesDetails = openSeriesDetails(item, json)
            // Episodes that fail to parse leave an empty list, while the details are still
            // updated.
            episodes = runCatching { parseSeriesEpisodes(json) }.getOrDefault(emptyList())
                .sortedWith(SeasonThenEpisodeComparator(SeasonComparator()))
            // The first season of the sorted list is selected, or 0 when there are no episodes.
            selectedSeason = episodes.firstOrNull()?.season ?: 0
        }
    }

    /**
     * Seasons in the order they appear in the sorted episode list.
     */
    fun seasons(): List<Int> = episodes.map { it.season }.distinct()

    fun playEpisode(episode: EpisodeItem) {
        currentEpisode = episode
        go(Screen.SERIES_PLAYER)
    }

    /** The episode after the current one, across seasons; null after the last. */
    fun nextEpisode(): EpisodeItem? {
        val current = currentEpisode ?: return null
        val ordered = episodes.sortedWith(NextEpisodeSeasonThenEpisodeComparator(NextEpisodeSeasonComparator()))
        // Finds the current episode and takes the one after it. After the last episode the result
        // is null; if the current episode is missing, the index 0 gives the first.
        return ordered.getOrNull(ordered.indexOfFirst { it.id == current.id } + 1)?.takeIf { it.id != current.id }
    }

    fun episodeCandidates(episode: EpisodeItem): List<String> {
        val base = streamBaseUrl.ifBlank { loggedInServer }
        // The episode's direct source comes first, then the server URLs for its container
        // extension, mp4 and mkv. Blank entries and repeats are removed.
        return (listOf(episode.directSource) + (listOf(episode.containerExtension, "mp4", "mkv")
            .map { XtreamAuth.seriesStreamUrl(base, sessionUsername, sessionPassword, episode.id, it) }))
            .filter { it.isNotBlank() }.distinct()
    }

    fun episodeResumePosition(id: Int): Long {
        val (position, duration) = repo.loadEpisodeProgress(sessionUsername, id)
        // Same rule as for movies: an episode watched or past 95 % restarts from 0.
        return if (isEpisodeWatched(id) || (duration > 0 && position >= duration * WATCHED_SHARE)) 0L else position
    }

    fun saveEpisodePlaybackProgress(id: Int, positionMs: Long, durationMs: Long) {
        repo.saveEpisodeProgress(sessionUsername, id, positionMs, durationMs)
        // Reaching 95 % marks the episode watched in the account's series set.
        if (durationMs > 0 && positionMs >= durationMs * WATCHED_SHARE) markEpisodeWatched(id)
        progressVersion++
    }

    fun markEpisodeWatched(id: Int) {
        // Adds to the stored set and bumps progressVersion so watched marks redraw.
        repo.saveWatchedIds(sessionUsername, "series", repo.loadWatchedIds(sessionUsername, "series") + id)
        progressVersion++
    }

    fun isEpisodeWatched(id: Int): Boolean = progressVersion >= 0 && id in repo.loadWatchedIds(sessionUsername, "series")

    fun episodeProgressPercent(id: Int): Int = progressVersion.let { percent(repo.loadEpisodeProgress(sessionUsername, id)) }

    fun saveSeriesGridPosition(index: Int, offset: Int) {
        seriesGridIndex = index
        seriesGridOffset = offset
    }

    private fun percent(progress: Pair<Long, Long>): Int =
        if (progress.second <= 0L) 0 else (progress.first * 100 / progress.second).toInt().coerceIn(0, 100)

    // ---------------------------------------------------------------- Settings

    fun hasParentalPin(): Boolean = repo.loadParentalPinHash().isNotBlank()

    /** Sets or changes the parental PIN; a change needs the current one. Returns the error, or null. */
    fun setParentalPin(current: String, newPin: String): String? {
        val stored = repo.loadParentalPinHash()
        // A current PIN is checked only when one is already stored; the first PIN can be set
        // without one.
        if (stored.isNotBlank() && hashPin(current) != stored) return "PIN atual errado."
        if (!newPin.matches(Regex("\\d{4}"))) return "O PIN tem 4 dígitos."
        repo.saveParentalPinHash(hashPin(newPin))
        // Locks again so adult content needs the new PIN.
        lockParentalSession()
        return null
    }

    fun clearParentalPin(current: String): String? {
        // The current PIN must match the stored hash before the PIN is removed.
        if (hashPin(current) != repo.loadParentalPinHash()) return "PIN atual errado."
        repo.clearParentalPin()
        lockParentalSession()
        return null
    }

    fun saveSleepTimer(minutes: Int) {
        // Negative minutes become 0, which turns the timer off.
        sleepTimerMinutes = minutes.coerceAtLeast(0)
        repo.saveSleepTimerMinutes(sleepTimerMinutes)
        startSleepTimer()
    }

    /** Restarts the countdown from the saved minutes; 0 minutes turns it off. */
    fun startSleepTimer() {
        sleepTimerJob?.cancel()
        // The flags are cleared before the off check, so turning the timer off also dismisses any
        // warning.
        showSleepTimerWarning = false
        sleepTimerExpired = false
        if (sleepTimerMinutes <= 0) return
        // elapsedRealtime is monotonic and keeps counting in deep sleep, so changing the wall
        // clock does not move the deadline. 30 minutes adds 1,800,000 ms.
        val deadline = SystemClock.elapsedRealtime() + sleepTimerMinutes * 60_000L
        sleepTimerJob = viewModelScope.launch { SleepTimerLoop(deadline, this@TVPlayerViewModel).run() }
    }

    fun saveGlobalEpgUrl(url: String) {
        // epgSourceUrl() reads this value from repo on each load, so it takes effect at the next
        // EPG load or refresh.
        repo.saveGlobalEpgUrl(url)
    }

    fun clearCache() {
        viewModelScope.launch {
            // Files are cleared on the IO dispatcher before the in-memory guide and lists are
            // reset.
            withContext(Dispatchers.IO) { clearAppCache() }
            programming = emptyMap()
            pastProgrammes = emptyMap()
            futureProgrammes = emptyMap()
            directEpg.clear()
            // Emptied so the next visit to movies or series loads them again.
            vodItems = emptyList()
            seriesItems = emptyList()
            message = "Cache limpa."
            // Starts a new EPG load, since the guide was just emptied.
            startEpgLoad()
        }
    }

    private fun hashPin(pin: String): String =
        MessageDigest.getInstance("SHA-256").digest(pin.trim().toByteArray()).joinToString("") { "%02x".format(it) }

    companion object {
        /**
         * Pseudo-category id used by vodOfCategory() and seriesOfCategory() for favourites.
         */
        const val FAVORITES_CATEGORY = "__favorites__"
        private const val MAX_RECENTS = 20
        /**
         * 86,400,000 ms.
         */
        private const val DAY_MS = 24L * 60 * 60 * 1000
        /**
         * 7 × 86,400,000 = 604,800,000 ms, the window before expiry in which the warning shows.
         */
        private const val EXPIRY_WARNING_MS = 7 * DAY_MS
        /**
         * 6 hours, or 21,600,000 ms, after which the cached XMLTV is fetched again.
         */
        private const val EPG_MAX_AGE_MS = 6L * 60 * 60 * 1000
        /**
         * 30 minutes, or 1,800,000 ms, during which a saved short-EPG window is reused.
         */
        private const val DIRECT_EPG_MAX_AGE_MS = 30L * 60 * 1000
        /**
         * Share of the duration at which a movie or episode counts as watched.
         */
        private const val WATCHED_SHARE = 0.95
        /**
         * Lower-case substrings, matched against group names that isAdultCategory() lower-cases
         * first.
         */
        private val ADULT_MARKERS = listOf("adult", "xxx", "+18", "18+", "erótic", "erotic")
    }
}
