/*
 * Turns an EPG JSON response into programme entries for one channel, sorted by start time. parse
 * picks the listings array, and parseArray reads each entry through firstMillis, parseDate,
 * decodeMaybeBase64 and parseArchiveFlag. Times may be seconds, milliseconds, fourteen-digit
 * compact stamps or formatted dates in the device's default time zone, and entries whose times
 * cannot be read are dropped.
 */
package pt.tvplayer.android.network

import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import pt.tvplayer.android.data.EpgProgramme

object XtreamEpg {

    fun parse(text: String, channelId: String): List<EpgProgramme> {
        val objRoot = JSONObject(text)
        // Only the first key present is used: if it holds something other than an array, the
        // result is empty even when a later key has one. Text that is not a JSON object makes the
        // constructor throw.
        val arr =
            when {
                objRoot.has("epg_listings") -> objRoot.optJSONArray("epg_listings")
                objRoot.has("epg_list") -> objRoot.optJSONArray("epg_list")
                objRoot.has("listings") -> objRoot.optJSONArray("listings")
                objRoot.has("data") -> objRoot.optJSONArray("data")
                else -> null
            } ?: return emptyList()

        return parseArray(arr, channelId)
    }

    private fun parseArray(arr: JSONArray, channelId: String): List<EpgProgramme> {
        val items = mutableListOf<EpgProgramme>()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue

            val startText = obj.optString("start", "").trim()
            val startTime = obj.optString("start_time", "").trim()
            // Start and stop each take the first value in their own list that firstMillis can
            // read.
            val start = firstMillis(
                obj.optString("start_timestamp", "").trim(),
                startText,
                startTime,
            )

            val stop = firstMillis(
                obj.optString("stop_timestamp", ""),
                obj.optString("end_timestamp", ""),
                obj.optString("end", ""),
                obj.optString("stop", ""),
            )

            // A start of 0 means nothing was readable, so every kept programme has a positive
            // duration.
            if (start <= 0L || stop <= start) continue

            // The name key and the default title apply only when title is absent; a blank title
            // also becomes the default.
            val title = decodeMaybeBase64(obj.optString("title", obj.optString("name", "Programa")))
                .ifBlank { "Programa" }
            val desc = decodeMaybeBase64(obj.optString("description", obj.optString("desc", "")))
            // The first archive key present decides, even when its value is unrecognised and gives
            // null.
            val hasArchive = when {
                obj.has("has_archive") -> parseArchiveFlag(obj.opt("has_archive"))
                obj.has("archive") -> parseArchiveFlag(obj.opt("archive"))
                obj.has("tv_archive") -> parseArchiveFlag(obj.opt("tv_archive"))
                else -> null
            }
            // First non-numeric start value, kept as the raw text form
            val catchupStartRaw = listOf(
                startText,
                startTime,
            ).firstOrNull { value ->
                value.isNotBlank() && value.toLongOrNull() == null
            }.orEmpty()

            items.add(
                EpgProgramme(
                    channelId = channelId,
                    title = title,
                    startMillis = start,
                    stopMillis = stop,
                    description = desc,
                    catchupStartRaw = catchupStartRaw,
                    hasArchive = hasArchive,
                ),
            )
        }
        return items.sortedBy { it.startMillis }
    }

    /**
     * A number counts as true only when its integer part is 1, so 1.5 gives true and 2 gives
     * false.
     */
    private fun parseArchiveFlag(raw: Any?): Boolean? {
        if (raw == null || raw == JSONObject.NULL) return null
        return when (raw) {
            is Boolean -> raw
            is Number -> raw.toInt() == 1
            is String -> when (raw.trim().lowercase(Locale.US)) {
                "1", "y", "yes", "true" -> true
                "0", "n", "no", "false" -> false
                else -> null
            }
            else -> null
        }
    }

    /**
     * Returns 0 when no value reads as a time. For example, 1700000000 is under the threshold and
     * becomes 1700000000000 ms, while a fourteen-digit value that parseDate rejects passes on to
     * the next value.
     */
    private fun firstMillis(vararg values: String): Long {
        values.forEach { raw ->
            val value = raw.trim()
            if (value.isBlank()) return@forEach
            val asNumber = value.toLongOrNull()
            // Fourteen digits are a compact date-time (yyyyMMddHHmmss), read by parseDate.
            if (asNumber != null && value.length != 14) {
                // Values below this threshold are treated as seconds
                return if (asNumber < 100_000_000_000L) asNumber * 1000L else asNumber
            }
            val asDate = parseDate(value)
            if (asDate != null) return asDate
        }
        return 0L
    }

    /**
     * Patterns are tried in order with strict parsing, and the first success wins.
     */
    private fun parseDate(value: String): Long? {
        val patterns = listOf(
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyyMMddHHmmss",
        )
        for (pattern in patterns) {
            runCatching {
                SimpleDateFormat(pattern, Locale.US).apply {
                    isLenient = false
                    timeZone = TimeZone.getDefault()
                }.parse(value)?.time
            }.getOrNull()?.let { return it }
        }
        return null
    }

    private fun decodeMaybeBase64(value: String): String {
        val raw = value.trim()
        if (raw.isBlank()) return ""
        // Decoded text is kept only if the input is padded Base64 and the text is valid UTF-8 with
        // no control characters besides whitespace and a letter or digit. Other input is returned
        // trimmed, as is.
        return runCatching {
            // The decoder throws on characters outside the Base64 alphabet, which lands in
            // getOrElse; it accepts unpadded input, so a ten-character value can decode yet fail
            // the length check and stay unchanged.
            String(Base64.getDecoder().decode(raw), Charsets.UTF_8).let { decoded ->
                val looksLikeText = raw.length % 4 == 0 && decoded.none { it == '\uFFFD' || it.isISOControl() && !it.isWhitespace() }
                if (looksLikeText && decoded.any { char -> char.isLetterOrDigit() }) decoded else raw
            }
        }.getOrElse { raw }
    }
}
