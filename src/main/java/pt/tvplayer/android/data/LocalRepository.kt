/*
 * Persists the app's settings, login and playlist profiles, caches and per-user viewing state in
 * one private SharedPreferences file, with each method reading or writing its own keys. Profile
 * lists and EPG data are stored as JSON array strings that are rewritten in full on every change:
 * the current list is loaded, edited in memory and serialized back. Per-user keys embed the
 * hashCode of the trimmed, lowercased username, so the same name in any case maps to the same
 * entries, and clearUserData and clearContentCache find those entries by prefix. All writes use
 * apply(), so they are queued asynchronously and are not committed before the call returns.
 */
package pt.tvplayer.android.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class LocalRepository(context: Context) {
    /**
     * One preferences file is shared by every method. Keys are plain string literals, so a renamed
     * key silently starts again from its default value.
     */
    private val prefs = context.getSharedPreferences("tv_player", Context.MODE_PRIVATE)

    /**
     * Parses the stored JSON array and skips entries that aren't objects or have a blank username.
     * Any parse error, such as corrupted text, makes runCatching return an empty list instead of
     * throwing. The result keeps the stored array order, which saveLoginProfile preserves when it
     * replaces an entry.
     */
    fun loadLoginProfiles(): List<LoginProfile> = runCatching {
        // getString is declared nullable by the platform API, hence the second "[]" fallback.
        val array = JSONArray(prefs.getString("login_profiles", "[]") ?: "[]")
        buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val username = item.optString("username", "")
                val password = item.optString("password", "")
                if (username.isNotBlank()) add(LoginProfile(username, password))
            }
        }
    }.getOrDefault(emptyList())

    /**
     * Inserts or replaces a login profile. Usernames match case-insensitively, so saving "USER"
     * replaces a stored "user" in its existing position. The same edit records the trimmed name as
     * the last login user. The password is stored as given, untrimmed.
     */
    fun saveLoginProfile(username: String, password: String) {
        val cleanUser = username.trim()
        // Blank names are never stored, which matches the filter in loadLoginProfiles.
        if (cleanUser.isBlank()) return
        val profiles = loadLoginProfiles().toMutableList()
        val existingIndex = profiles.indexOfFirst { it.username.equals(cleanUser, ignoreCase = true) }
        val profile = LoginProfile(cleanUser, password)
        if (existingIndex >= 0) profiles[existingIndex] = profile else profiles.add(profile)
        // The whole array is rebuilt from the edited list, because preferences can only hold it as
        // one string value.
        val array = JSONArray()
        profiles.forEach { item ->
            array.put(JSONObject().put("username", item.username).put("password", item.password))
        }
        // Both keys go through one editor, so the profile list and the last user are applied
        // together.
        prefs.edit()
            .putString("login_profiles", array.toString())
            .putString("last_login_user", cleanUser)
            .apply()
    }

    /**
     * Removes every profile whose name matches case-insensitively. The argument is compared as
     * passed, while expiredLoginKey trims it before hashing.
     */
    fun deleteLoginProfile(username: String) {
        val updated = loadLoginProfiles().filterNot {
            it.username.equals(username, ignoreCase = true)
        }
        val array = JSONArray()
        updated.forEach { item ->
            array.put(JSONObject().put("username", item.username).put("password", item.password))
        }
        val editor = prefs.edit().putString("login_profiles", array.toString())
        // last_login_user is cleared only when it names the deleted profile, so loadLogin then
        // falls back to the first remaining profile.
        if (prefs.getString("last_login_user", "").orEmpty().equals(username, ignoreCase = true)) {
            editor.remove("last_login_user")
        }
        // The expired flag is dropped too, so a profile re-added under the same name starts
        // without it.
        editor.remove(expiredLoginKey(username))
        editor.apply()
    }

    /**
     * Returns "" when no login has been saved yet.
     */
    fun lastLoginUsername(): String = prefs.getString("last_login_user", "").orEmpty()

    /**
     * Case and surrounding spaces don't matter here: " User " and "user" produce the same key.
     */
    private fun expiredLoginKey(username: String): String =
        "login_expired_${username.trim().lowercase().hashCode()}"

    /**
     * All three expired-flag methods ignore blank names, and isLoginProfileExpired reports false
     * for them.
     */
    fun markLoginProfileExpired(username: String) {
        if (username.isBlank()) return
        prefs.edit().putBoolean(expiredLoginKey(username), true).apply()
    }

    fun clearLoginProfileExpired(username: String) {
        if (username.isBlank()) return
        prefs.edit().remove(expiredLoginKey(username)).apply()
    }

    fun isLoginProfileExpired(username: String): Boolean {
        if (username.isBlank()) return false
        return prefs.getBoolean(expiredLoginKey(username), false)
    }

    /**
     * Chooses the profile for the last login user, or else the first stored profile. Any profile
     * match returns remember = true.
     */
    fun loadLogin(): SavedLogin {
        val profiles = loadLoginProfiles()
        val preferredUser = lastLoginUsername()
        val selected = profiles.firstOrNull { it.username.equals(preferredUser, ignoreCase = true) }
            ?: profiles.firstOrNull()
        if (selected != null) {
            return SavedLogin(selected.username, selected.password, remember = true)
        }
        // No profiles yet: fall back to the single-login keys and migrate them into a profile.
        val user = prefs.getString("login_user", "").orEmpty()
        val password = prefs.getString("login_pass", "").orEmpty()
        // saveLoginProfile also sets last_login_user, so on the next call a profile exists and
        // this fallback is skipped. The legacy keys stay in place until clearLogin removes them.
        if (user.isNotBlank()) saveLoginProfile(user, password)
        // With no legacy user either, this returns empty credentials and remember = false.
        return SavedLogin(user, password, remember = user.isNotBlank())
    }

    /**
     * When remember is false nothing is written and existing profiles stay unchanged. This method
     * never writes the login_user/login_pass keys that loadLogin falls back to.
     */
    fun saveLogin(username: String, password: String, remember: Boolean) {
        if (remember) {
            saveLoginProfile(username, password)
        }
    }

    /**
     * Removes only the legacy single-login keys. The profile list and last_login_user are
     * untouched, so loadLogin still returns a stored profile after this call.
     */
    fun clearLogin() {
        prefs.edit()
            .remove("login_user")
            .remove("login_pass")
            .remove("login_remember")
            .apply()
    }

    /**
     * Returns true only when the stored acknowledgement equals this exact timestamp. Because of
     * the -1 default and the > 0 check, null, 0 and negative values never count as acknowledged. A
     * different expiry, for example 2000 after 1000 was acknowledged, returns false until it is
     * acknowledged in turn.
     */
    fun expiryWarningAcknowledged(expiryTimestamp: Long?): Boolean {
        return expiryTimestamp != null &&
            expiryTimestamp > 0 &&
                prefs.getLong("expiry_warning_ack", -1L) == expiryTimestamp
    }

    /**
     * Non-positive values are ignored, so the stored value can never be confused with the -1
     * default.
     */
    fun acknowledgeExpiryWarning(expiryTimestamp: Long?) {
        if (expiryTimestamp != null && expiryTimestamp > 0) {
            prefs.edit().putLong("expiry_warning_ack", expiryTimestamp).apply()
        }
    }

    /**
     * Records the last successful validation of the primary account in one edit. A null expiry is
     * stored as -1, which loadPrimaryLastExpiry turns back into null.
     */
    fun savePrimaryValidationSnapshot(
        validatedAt: Long,
        expiryTimestamp: Long?,
        server: String
    ) {
        prefs.edit()
            .putLong("primary_last_validated_at", validatedAt)
            .putLong("primary_last_expiry", expiryTimestamp ?: -1L)
            .putString("primary_last_server", server)
            .apply()
    }

    /**
     * Returns 0 when no validation snapshot has been saved.
     */
    fun loadPrimaryLastValidatedAt(): Long =
        prefs.getLong("primary_last_validated_at", 0L)

    fun loadPrimaryLastExpiry(): Long? {
        val value = prefs.getLong("primary_last_expiry", -1L)
        // Any non-positive value, including the -1 marker for null, reads back as null.
        return value.takeIf { it > 0L }
    }

    fun loadPrimaryLastServer(): String =
        prefs.getString("primary_last_server", "").orEmpty()

    /**
     * Both values are stored as given. The expiry is kept as an unparsed string.
     */
    fun saveDeviceActivation(deviceCode: String, expiryDate: String) {
        prefs.edit()
            .putString("device_activation_code", deviceCode)
            .putString("device_activation_expiry", expiryDate)
            .apply()
    }

    fun loadDeviceActivationCode(): String =
        prefs.getString("device_activation_code", "").orEmpty()

    fun loadDeviceActivationExpiry(): String =
        prefs.getString("device_activation_expiry", "").orEmpty()

    fun clearDeviceActivation() {
        prefs.edit()
            .remove("device_activation_code")
            .remove("device_activation_expiry")
            .apply()
    }

    /**
     * Stores whatever hash the caller computed. This class never hashes or checks a PIN itself,
     * and loadParentalPinHash returns "" when none is set.
     */
    fun saveParentalPinHash(hash: String) {
        prefs.edit().putString("parental_pin_hash", hash).apply()
    }

    fun loadParentalPinHash(): String =
        prefs.getString("parental_pin_hash", "").orEmpty()

    fun clearParentalPin() {
        prefs.edit().remove("parental_pin_hash").apply()
    }

    /**
     * Drops entries with a blank url, since url is what saveM3uProfile and deleteM3uProfile match
     * on. A blank name gets a default chosen by sourceType: "Lista Xtream" for "XTREAM", otherwise
     * "Lista M3U". Every field except xtreamPassword is trimmed.
     */
    fun loadM3uProfiles(): List<M3uProfile> = runCatching {
        val array = JSONArray(prefs.getString("m3u_profiles", "[]") ?: "[]")
        buildList {
            for (index in 0 until array.length()) {
                val item = array.optJSONObject(index) ?: continue
                val name = item.optString("name", "").trim()
                val url = item.optString("url", "").trim()
                val epgUrl = item.optString("epgUrl", "").trim()
                val pinHash = item.optString("pinHash", "").trim()
                val sourceType = item.optString("sourceType", "").trim()
                val xtreamServer = item.optString("xtreamServer", "").trim()
                val xtreamUsername = item.optString("xtreamUsername", "").trim()
                // The password is read without trimming, so surrounding spaces are kept exactly as
                // saved.
                val xtreamPassword = item.optString("xtreamPassword", "")
                if (url.isNotBlank()) {
                    add(
                        M3uProfile(
                            name = name.ifBlank { if (sourceType == "XTREAM") "Lista Xtream" else "Lista M3U" },
                            url = url,
                            epgUrl = epgUrl,
                            pinHash = pinHash,
                            sourceType = sourceType,
                            xtreamServer = xtreamServer,
                            xtreamUsername = xtreamUsername,
                            xtreamPassword = xtreamPassword
                        )
                    )
                }
            }
        }
    }.getOrDefault(emptyList())

    /**
     * Upserts a plain M3U profile. An existing entry matches if either its url or its name equals
     * the new value ignoring case, so saving a new url under an existing name replaces that entry
     * instead of adding a second one.
     */
    fun saveM3uProfile(name: String, url: String, epgUrl: String = "", pinHash: String = "") {
        val cleanUrl = url.trim()
        if (cleanUrl.isBlank()) return
        val cleanName = name.trim().ifBlank { "Lista M3U" }
        val profiles = loadM3uProfiles().toMutableList()
        val index = profiles.indexOfFirst {
            it.url.equals(cleanUrl, ignoreCase = true) || it.name.equals(cleanName, ignoreCase = true)
        }
        // An index of -1 gives null here, so a new profile gets empty defaults. For a match, the
        // PIN hash is kept unless a new one is passed, and the Xtream fields and sourceType are
        // carried over unchanged.
        val existing = profiles.getOrNull(index)
        val profile = M3uProfile(
            name = cleanName,
            url = cleanUrl,
            epgUrl = epgUrl.trim(),
            pinHash = pinHash.ifBlank { existing?.pinHash.orEmpty() },
            sourceType = existing?.sourceType.orEmpty(),
            xtreamServer = existing?.xtreamServer.orEmpty(),
            xtreamUsername = existing?.xtreamUsername.orEmpty(),
            xtreamPassword = existing?.xtreamPassword.orEmpty()
        )
        // Replacing in place keeps the profile's position in the list.
        if (index >= 0) profiles[index] = profile else profiles.add(profile)
        // This serialization, and the one in saveXtreamProfile and deleteM3uProfile, must write
        // the same keys that loadM3uProfiles reads. A field added to M3uProfile has to be added in
        // all four places.
        val array = JSONArray()
        profiles.forEach { item ->
            array.put(JSONObject()
                .put("name", item.name)
                .put("url", item.url)
                .put("epgUrl", item.epgUrl)
                .put("pinHash", item.pinHash)
                .put("sourceType", item.sourceType)
                .put("xtreamServer", item.xtreamServer)
                .put("xtreamUsername", item.xtreamUsername)
                .put("xtreamPassword", item.xtreamPassword))
        }
        prefs.edit().putString("m3u_profiles", array.toString()).apply()
    }

    /**
     * Uses the same url-or-name upsert as saveM3uProfile, but marks the entry as "XTREAM" and
     * overwrites all Xtream fields. Only the existing PIN hash survives. For example, a blank name
     * with username " tv1 " produces the name "Xtream tv1".
     */
    fun saveXtreamProfile(
        name: String,
        playlistUrl: String,
        epgUrl: String,
        server: String,
        username: String,
        password: String
    ) {
        val cleanUrl = playlistUrl.trim()
        if (cleanUrl.isBlank()) return
        val cleanName = name.trim().ifBlank { "Xtream ${username.trim()}" }
        val profiles = loadM3uProfiles().toMutableList()
        val index = profiles.indexOfFirst {
            it.url.equals(cleanUrl, ignoreCase = true) || it.name.equals(cleanName, ignoreCase = true)
        }
        val existingPin = profiles.getOrNull(index)?.pinHash.orEmpty()
        val profile = M3uProfile(
            name = cleanName,
            url = cleanUrl,
            epgUrl = epgUrl.trim(),
            pinHash = existingPin,
            sourceType = "XTREAM",
            xtreamServer = server.trim().trimEnd('/'),
            xtreamUsername = username.trim(),
            xtreamPassword = password
        )
        if (index >= 0) profiles[index] = profile else profiles.add(profile)
        val array = JSONArray()
        profiles.forEach { item ->
            array.put(JSONObject()
                .put("name", item.name)
                .put("url", item.url)
                .put("epgUrl", item.epgUrl)
                .put("pinHash", item.pinHash)
                .put("sourceType", item.sourceType)
                .put("xtreamServer", item.xtreamServer)
                .put("xtreamUsername", item.xtreamUsername)
                .put("xtreamPassword", item.xtreamPassword))
        }
        prefs.edit().putString("m3u_profiles", array.toString()).apply()
    }

    /**
     * Removes every profile whose url matches ignoring case, then deletes the hidden-group set
     * keyed by the url as passed.
     */
    fun deleteM3uProfile(url: String) {
        val updated = loadM3uProfiles().filterNot { it.url.equals(url, ignoreCase = true) }
        val array = JSONArray()
        updated.forEach { item ->
            array.put(JSONObject()
                .put("name", item.name)
                .put("url", item.url)
                .put("epgUrl", item.epgUrl)
                .put("pinHash", item.pinHash)
                .put("sourceType", item.sourceType)
                .put("xtreamServer", item.xtreamServer)
                .put("xtreamUsername", item.xtreamUsername)
                .put("xtreamPassword", item.xtreamPassword))
        }
        // The profile list and the hidden-group removal are applied as two separate edits.
        prefs.edit().putString("m3u_profiles", array.toString()).apply()
        deleteHiddenM3uGroups(url)
    }

    fun loadGlobalEpgUrl(): String = prefs.getString("global_epg_url", "").orEmpty()

    fun saveGlobalEpgUrl(url: String) {
        prefs.edit().putString("global_epg_url", url.trim()).apply()
    }

    /**
     * Blank servers are ignored, so a failed lookup can't wipe the stored value.
     */
    fun saveLastSuccessfulServer(server: String) {
        if (server.isBlank()) return
        prefs.edit().putString("last_successful_xtream_server", server.trim().trimEnd('/')).apply()
    }

    fun loadLastSuccessfulServer(): String =
        prefs.getString("last_successful_xtream_server", "").orEmpty()

    /**
     * Reads the single-playlist settings, which are separate from the m3u_profiles list. The name
     * defaults to "Minha lista" when absent.
     */
    fun loadConfig(): PlaylistConfig = PlaylistConfig(
        name = prefs.getString("name", "Minha lista") ?: "Minha lista",
        m3uUrl = prefs.getString("m3u_url", "") ?: "",
        epgUrl = prefs.getString("epg_url", "") ?: ""
    )

    fun saveConfig(config: PlaylistConfig) {
        prefs.edit()
            .putString("name", config.name)
            .putString("m3u_url", config.m3uUrl)
            .putString("epg_url", config.epgUrl)
            .apply()
    }

    /**
     * toSet() copies the set returned by getStringSet, which the SharedPreferences contract says
     * callers must not modify.
     */
    fun loadFavorites(): Set<String> = prefs.getStringSet("favorites", emptySet())?.toSet().orEmpty()

    fun saveFavorites(ids: Set<String>) {
        prefs.edit().putStringSet("favorites", ids).apply()
    }

    /**
     * Any parse failure returns an empty list rather than a partial one.
     */
    fun loadRecent(): List<String> = runCatching {
        val array = JSONArray(prefs.getString("recent", "[]") ?: "[]")
        List(array.length()) { array.getString(it) }
    }.getOrDefault(emptyList())

    /**
     * Only the first 20 ids are kept, so callers must put the entries they want to keep at the
     * front of the list.
     */
    fun saveRecent(ids: List<String>) {
        val array = JSONArray()
        ids.take(20).forEach(array::put)
        prefs.edit().putString("recent", array.toString()).apply()
    }

    /**
     * The whole playlist text is stored as one preference value and is overwritten on each save.
     */
    fun saveCachedPlaylist(text: String) {
        prefs.edit().putString("cachedPlaylist", text).apply()
    }

    fun loadCachedPlaylist(): String = prefs.getString("cachedPlaylist", "").orEmpty()

    fun saveCachedEpg(text: String) {
        prefs.edit().putString("cachedEpg", text).apply()
    }

    fun loadCachedEpg(): String = prefs.getString("cachedEpg", "").orEmpty()

    /**
     * Key for one user's raw EPG text. The same key with "_updated" appended holds the time it was
     * written.
     */
    private fun epgUserKey(username: String): String {
        val clean = username.trim().lowercase()
        return "cachedEpgUser_${clean.hashCode()}"
    }

    /**
     * The text and its timestamp go in one edit, so userCachedEpgUpdatedAt reflects this write.
     * Blank usernames write nothing.
     */
    fun saveUserCachedEpg(username: String, text: String) {
        if (username.isBlank()) return
        prefs.edit()
            .putString(epgUserKey(username), text)
            .putLong("${epgUserKey(username)}_updated", System.currentTimeMillis())
            .apply()
    }

    fun loadUserCachedEpg(username: String): String {
        if (username.isBlank()) return ""
        return prefs.getString(epgUserKey(username), "").orEmpty()
    }

    /**
     * Returns 0 when nothing was saved for this user or the username is blank.
     */
    fun userCachedEpgUpdatedAt(username: String): Long {
        if (username.isBlank()) return 0L
        return prefs.getLong("${epgUserKey(username)}_updated", 0L)
    }

    /**
     * Uses a separate prefix from epgUserKey, so the processed snapshot and the raw text never
     * share a key.
     */
    private fun epgSnapshotKey(username: String): String {
        val clean = username.trim().lowercase()
        return "cachedEpgSnapshot_${clean.hashCode()}"
    }

    /**
     * JSONObject.put with a null value would remove the key. JSONObject.NULL stores an explicit
     * null instead, which programmeFromJson reads back as null rather than false.
     */
    private fun programmeToJson(item: EpgProgramme?): JSONObject? {
        if (item == null) return null
        return JSONObject()
            .put("channelId", item.channelId)
            .put("title", item.title)
            .put("startMillis", item.startMillis)
            .put("stopMillis", item.stopMillis)
            .put("description", item.description)
            .put("channelName", item.channelName)
            .put("catchupStartRaw", item.catchupStartRaw)
            .put("hasArchive", item.hasArchive ?: JSONObject.NULL)
    }

    /**
     * Missing fields fall back to "" or 0. hasArchive keeps three states: true, false, or null
     * when absent or explicitly null.
     */
    private fun programmeFromJson(json: JSONObject?): EpgProgramme? {
        if (json == null) return null
        val archive = if (json.has("hasArchive") && !json.isNull("hasArchive")) {
            json.optBoolean("hasArchive")
        } else {
            null
        }
        return EpgProgramme(
            channelId = json.optString("channelId", ""),
            title = json.optString("title", ""),
            startMillis = json.optLong("startMillis", 0L),
            stopMillis = json.optLong("stopMillis", 0L),
            description = json.optString("description", ""),
            channelName = json.optString("channelName", ""),
            catchupStartRaw = json.optString("catchupStartRaw", ""),
            hasArchive = archive
        )
    }

    /**
     * One key per user and stream id, with an "_updated" companion key holding the write time.
     */
    private fun directEpgWindowKey(username: String, streamId: Int): String {
        val clean = username.trim().lowercase()
        return "direct_epg_window_${clean.hashCode()}_$streamId"
    }

    /**
     * Keeps at most 24 programmes. Duplicates by start, stop and title are removed first, then the
     * list is sorted by start, so the 24 earliest survive. A blank user, a stream id of 0 or less,
     * or an empty list writes nothing and leaves any earlier window in place.
     */
    fun saveDirectEpgWindow(username: String, streamId: Int, programmes: List<EpgProgramme>) {
        if (username.isBlank() || streamId <= 0 || programmes.isEmpty()) return
        val array = JSONArray()
        programmes
            .distinctBy { "${it.startMillis}|${it.stopMillis}|${it.title}" }
            .sortedBy { it.startMillis }
            .take(24)
            .forEach { item ->
                programmeToJson(item)?.let(array::put)
            }
        prefs.edit()
            .putString(directEpgWindowKey(username, streamId), array.toString())
            .putLong("${directEpgWindowKey(username, streamId)}_updated", System.currentTimeMillis())
            .apply()
    }

    /**
     * Reapplies the same dedupe and start-time sort on read. Blank or corrupt stored text returns
     * an empty list.
     */
    fun loadDirectEpgWindow(username: String, streamId: Int): List<EpgProgramme> {
        if (username.isBlank() || streamId <= 0) return emptyList()
        val text = prefs.getString(directEpgWindowKey(username, streamId), "").orEmpty()
        if (text.isBlank()) return emptyList()
        return runCatching {
            val array = JSONArray(text)
            buildList {
                for (index in 0 until array.length()) {
                    programmeFromJson(array.optJSONObject(index))?.let(::add)
                }
            }.distinctBy { "${it.startMillis}|${it.stopMillis}|${it.title}" }
                .sortedBy { it.startMillis }
        }.getOrDefault(emptyList())
    }

    fun directEpgWindowUpdatedAt(username: String, streamId: Int): Long {
        if (username.isBlank() || streamId <= 0) return 0L
        return prefs.getLong("${directEpgWindowKey(username, streamId)}_updated", 0L)
    }

    /**
     * Stores a map from key to now/next programmes together with the update time of the source EPG
     * it was built from. Empty data or a non-positive source time writes nothing, so any older
     * snapshot stays.
     */
    fun saveUserProcessedEpgSnapshot(
        username: String,
        data: Map<String, NowNext>,
        sourceUpdatedAt: Long
    ) {
        if (username.isBlank() || data.isEmpty() || sourceUpdatedAt <= 0L) return
        val array = JSONArray()
        data.forEach { (key, value) ->
            val item = JSONObject().put("key", key)
            // A null now or next is left out of the object, and optJSONObject then returns null
            // for it on load.
            programmeToJson(value.now)?.let { item.put("now", it) }
            programmeToJson(value.next)?.let { item.put("next", it) }
            array.put(item)
        }
        prefs.edit()
            .putString(epgSnapshotKey(username), array.toString())
            .putLong("${epgSnapshotKey(username)}_source_updated", sourceUpdatedAt)
            .apply()
    }

    /**
     * Returns the snapshot only when its recorded source time equals expectedSourceUpdatedAt. For
     * example, a snapshot built from a source updated at 1000 returns an empty map once the caller
     * passes 2000.
     */
    fun loadUserProcessedEpgSnapshot(
        username: String,
        expectedSourceUpdatedAt: Long
    ): Map<String, NowNext> {
        if (username.isBlank() || expectedSourceUpdatedAt <= 0L) return emptyMap()
        val key = epgSnapshotKey(username)
        if (prefs.getLong("${key}_source_updated", 0L) != expectedSourceUpdatedAt) return emptyMap()
        val text = prefs.getString(key, "").orEmpty()
        if (text.isBlank()) return emptyMap()
        return runCatching {
            val array = JSONArray(text)
            buildMap {
                for (index in 0 until array.length()) {
                    val item = array.optJSONObject(index) ?: continue
                    val itemKey = item.optString("key", "")
                    // Entries with a blank key are skipped. A repeated key overwrites the earlier
                    // entry through put.
                    if (itemKey.isBlank()) continue
                    put(
                        itemKey,
                        NowNext(
                            now = programmeFromJson(item.optJSONObject("now")),
                            next = programmeFromJson(item.optJSONObject("next"))
                        )
                    )
                }
            }
        }.getOrDefault(emptyMap())
    }

    /**
     * Negative indices and offsets are clamped to 0, so -3 is stored as 0.
     */
    fun saveGuidePosition(group: String, channelId: String, categoryIndex: Int, categoryOffset: Int, channelIndex: Int, channelOffset: Int) {
        prefs.edit()
            .putString("guide_last_group", group)
            .putString("guide_last_channel", channelId)
            .putInt("guide_category_index", categoryIndex.coerceAtLeast(0))
            .putInt("guide_category_offset", categoryOffset.coerceAtLeast(0))
            .putInt("guide_channel_index", channelIndex.coerceAtLeast(0))
            .putInt("guide_channel_offset", channelOffset.coerceAtLeast(0))
            .apply()
    }

    /**
     * Each getter returns "" or 0 when no position has been saved.
     */
    fun loadGuideLastGroup(): String = prefs.getString("guide_last_group", "").orEmpty()
    fun loadGuideLastChannel(): String = prefs.getString("guide_last_channel", "").orEmpty()
    fun loadGuideCategoryIndex(): Int = prefs.getInt("guide_category_index", 0)
    fun loadGuideCategoryOffset(): Int = prefs.getInt("guide_category_offset", 0)
    fun loadGuideChannelIndex(): Int = prefs.getInt("guide_channel_index", 0)
    fun loadGuideChannelOffset(): Int = prefs.getInt("guide_channel_offset", 0)

    /**
     * One last-played live channel is kept per user.
     */
    private fun lastLiveChannelKey(username: String): String {
        val clean = username.trim().lowercase()
        return "last_live_channel_${clean.hashCode()}"
    }

    /**
     * Blank user or channel values are ignored, so they can't clear a stored channel.
     */
    fun saveLastLiveChannel(username: String, channelId: String) {
        if (username.isBlank() || channelId.isBlank()) return
        prefs.edit().putString(lastLiveChannelKey(username), channelId).apply()
    }

    fun loadLastLiveChannel(username: String): String {
        if (username.isBlank()) return ""
        return prefs.getString(lastLiveChannelKey(username), "").orEmpty()
    }

    /**
     * Removes the shared playlist and EPG caches, plus every per-user EPG cache, snapshot and
     * direct window found by prefix. The startsWith filter also catches their "_updated" and
     * "_source_updated" companions. Favorites, progress, logins and profiles are kept.
     */
    fun clearContentCache() {
        val editor = prefs.edit()
            .remove("cachedPlaylist")
            .remove("cachedEpg")
        // prefs.all is read before the editor applies, and all removals land in a single apply.
        prefs.all.keys
            .filter {
                it.startsWith("cachedEpgUser_") ||
                    it.startsWith("cachedEpgSnapshot_") ||
                    it.startsWith("direct_epg_window_")
            }
            .forEach(editor::remove)
        editor.apply()
    }

    /**
     * Removes one user's data by rebuilding each key from the same trim-lowercase hash the key
     * helpers use, so a change to any helper's key format must be mirrored here. Watched sets are
     * listed only for the types "vod" and "series", so sets saved under other type strings remain.
     */
    fun clearUserData(username: String) {
        val clean = username.trim().lowercase()
        if (clean.isBlank()) return
        val hash = clean.hashCode().toString()
        val editor = prefs.edit()
        listOf(
            "cachedEpgUser_$hash",
            "cachedEpgUser_${hash}_updated",
            "cachedEpgSnapshot_$hash",
            "cachedEpgSnapshot_${hash}_source_updated",
            "last_live_channel_$hash",
            "series_favorites_$hash",
            "vod_favorites_$hash",
            "watched_vod_$hash",
            "watched_series_$hash"
        ).forEach(editor::remove)
        prefs.all.keys
            .filter {
                // The underscore after the hash keeps a user with hash 12 from matching keys of a
                // user with hash 123.
                it.startsWith("direct_epg_window_${hash}_") ||
                    it.startsWith("vod_progress_${hash}_") ||
                    it.startsWith("episode_progress_${hash}_")
            }
            .forEach(editor::remove)
        editor.apply()
    }

    /**
     * Key for the set of favorite series ids.
     */
    private fun seriesFavoritesKey(username: String): String {
        val clean = username.trim().lowercase()
        return "series_favorites_${clean.hashCode()}"
    }

    /**
     * Ids are stored as strings, and entries that don't parse as Int are dropped on load.
     */
    fun loadSeriesFavoriteIds(username: String): Set<Int> {
        if (username.isBlank()) return emptySet()
        return prefs
            .getStringSet(seriesFavoritesKey(username), emptySet())
            .orEmpty()
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    /**
     * Replaces the whole stored set with the given ids. Blank usernames write nothing.
     */
    fun saveSeriesFavoriteIds(username: String, ids: Set<Int>) {
        if (username.isBlank()) return
        prefs.edit()
            .putStringSet(seriesFavoritesKey(username), ids.map(Int::toString).toSet())
            .apply()
    }

    /**
     * Key for the set of favorite VOD ids.
     */
    private fun vodFavoritesKey(username: String): String {
        val clean = username.trim().lowercase()
        return "vod_favorites_${clean.hashCode()}"
    }

    fun loadVodFavoriteIds(username: String): Set<Int> {
        if (username.isBlank()) return emptySet()
        return prefs
            .getStringSet(vodFavoritesKey(username), emptySet())
            .orEmpty()
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    fun saveVodFavoriteIds(username: String, ids: Set<Int>) {
        if (username.isBlank()) return
        prefs.edit()
            .putStringSet(vodFavoritesKey(username), ids.map(Int::toString).toSet())
            .apply()
    }

    /**
     * The type string becomes part of the key, so "vod" gives "watched_vod_" followed by the hash.
     */
    private fun watchedKey(username: String, type: String): String {
        val clean = username.trim().lowercase()
        return "watched_${type}_${clean.hashCode()}"
    }

    fun loadWatchedIds(username: String, type: String): Set<Int> {
        if (username.isBlank()) return emptySet()
        return prefs
            .getStringSet(watchedKey(username, type), emptySet())
            .orEmpty()
            .mapNotNull { it.toIntOrNull() }
            .toSet()
    }

    fun saveWatchedIds(username: String, type: String, ids: Set<Int>) {
        if (username.isBlank()) return
        prefs.edit()
            .putStringSet(watchedKey(username, type), ids.map(Int::toString).toSet())
            .apply()
    }

    /**
     * The prefix ends in "_", and the VOD id is appended to form each entry's key.
     */
    private fun vodProgressPrefix(username: String): String {
        val clean = username.trim().lowercase()
        return "vod_progress_${clean.hashCode()}_"
    }

    /**
     * Stores "position|duration" as one string. A positive duration clamps the position into [0,
     * duration], so 95000 with a duration of 90000 is stored as 90000. A duration of 0 or less is
     * stored as 0, and then only a negative position is raised to 0.
     */
    fun saveVodProgress(username: String, vodId: Int, positionMs: Long, durationMs: Long) {
        if (username.isBlank() || vodId <= 0) return
        val safeDuration = durationMs.coerceAtLeast(0L)
        val safePosition = if (safeDuration > 0) {
            positionMs.coerceIn(0L, safeDuration)
        } else {
            positionMs.coerceAtLeast(0L)
        }
        prefs.edit()
            .putString(vodProgressPrefix(username) + vodId, "$safePosition|$safeDuration")
            .apply()
    }

    /**
     * Returns (0, 0) for a blank user, a non-positive id or a missing entry. Each part is parsed
     * on its own, so an unparsable duration still returns the stored position with duration 0.
     */
    fun loadVodProgress(username: String, vodId: Int): Pair<Long, Long> {
        if (username.isBlank() || vodId <= 0) return 0L to 0L
        val raw = prefs.getString(vodProgressPrefix(username) + vodId, "").orEmpty()
        if (raw.isBlank()) return 0L to 0L
        val parts = raw.split("|")
        val position = parts.getOrNull(0)?.toLongOrNull()?.coerceAtLeast(0L) ?: 0L
        val duration = parts.getOrNull(1)?.toLongOrNull()?.coerceAtLeast(0L) ?: 0L
        return position to duration
    }

    /**
     * Removes only this VOD's entry for this user.
     */
    fun clearVodProgress(username: String, vodId: Int) {
        if (username.isBlank() || vodId <= 0) return
        prefs.edit().remove(vodProgressPrefix(username) + vodId).apply()
    }

    /**
     * Uses the same prefix scheme as VOD progress under its own "episode_progress_" namespace.
     */
    private fun episodeProgressPrefix(username: String): String {
        val clean = username.trim().lowercase()
        return "episode_progress_${clean.hashCode()}_"
    }

    /**
     * Applies the same clamping rules as saveVodProgress.
     */
    fun saveEpisodeProgress(username: String, episodeId: Int, positionMs: Long, durationMs: Long) {
        if (username.isBlank() || episodeId <= 0) return
        val safeDuration = durationMs.coerceAtLeast(0L)
        val safePosition = if (safeDuration > 0) {
            positionMs.coerceIn(0L, safeDuration)
        } else {
            positionMs.coerceAtLeast(0L)
        }
        prefs.edit()
            .putString(episodeProgressPrefix(username) + episodeId, "$safePosition|$safeDuration")
            .apply()
    }

    /**
     * Parses the value the same way as loadVodProgress, falling back to 0 for each part that is
     * missing or invalid.
     */
    fun loadEpisodeProgress(username: String, episodeId: Int): Pair<Long, Long> {
        if (username.isBlank() || episodeId <= 0) return 0L to 0L
        val raw = prefs.getString(episodeProgressPrefix(username) + episodeId, "").orEmpty()
        if (raw.isBlank()) return 0L to 0L
        val parts = raw.split("|")
        val position = parts.getOrNull(0)?.toLongOrNull()?.coerceAtLeast(0L) ?: 0L
        val duration = parts.getOrNull(1)?.toLongOrNull()?.coerceAtLeast(0L) ?: 0L
        return position to duration
    }

    /**
     * The key uses the trimmed url's hashCode and is case-sensitive, while profile url matching
     * ignores case.
     */
    private fun hiddenM3uGroupsKey(url: String): String =
        "m3u_hidden_groups_${url.trim().hashCode()}"

    /**
     * Groups are stored one per line. A missing key yields "", which splits into one blank element
     * and so gives an empty set.
     */
    fun loadHiddenM3uGroups(url: String): Set<String> =
        prefs.getString(hiddenM3uGroupsKey(url), "")
            .orEmpty()
            .split("\n")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .toSet()

    /**
     * Sorting makes the same set always produce the same stored string.
     */
    fun saveHiddenM3uGroups(url: String, groups: Set<String>) {
        prefs.edit().putString(hiddenM3uGroupsKey(url), groups.sorted().joinToString("\n")).apply()
    }

    fun deleteHiddenM3uGroups(url: String) {
        prefs.edit().remove(hiddenM3uGroupsKey(url)).apply()
    }

    /**
     * Returns 0 when no timer value has been saved.
     */
    fun loadSleepTimerMinutes(): Int = prefs.getInt("sleep_timer_minutes", 0)

    fun saveSleepTimerMinutes(minutes: Int) {
        prefs.edit().putInt("sleep_timer_minutes", minutes).apply()
    }

    /**
     * sourceType is "XTREAM" for entries written by saveXtreamProfile, and xtreamServer,
     * xtreamUsername and xtreamPassword are filled there. saveM3uProfile only carries over
     * whatever the matched entry already held.
     */
    data class M3uProfile(
        val name: String,
        val url: String,
        val epgUrl: String = "",
        val pinHash: String = "",
        val sourceType: String = "",
        val xtreamServer: String = "",
        val xtreamUsername: String = "",
        val xtreamPassword: String = ""
    )

    // displayName, host and active describe the profile on its card; only username and password
    // are stored.
    data class LoginProfile(
        val username: String,
        val password: String,
        val displayName: String = username,
        val host: String = "",
        val active: Boolean? = null
    )

    /**
     * remember defaults to true. loadLogin returns false only when neither a profile nor a legacy
     * user is stored.
     */
    data class SavedLogin(
        val username: String = "",
        val password: String = "",
        val remember: Boolean = true
    )
}
