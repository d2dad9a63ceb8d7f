/*
 * Turns XMLTV guide text into EpgProgramme records, filtered and grouped in several ways. Each
 * public method first runs parseChannelNames over the whole text to map channel ids to display
 * names. It then runs a second pull-parser pass over the same text. In that pass, the attributes
 * of each programme start tag, and the title and desc text inside it, are gathered until the
 * programme end tag, where the record is validated and kept or dropped. Start and stop times go
 * through parseXmlTvDate, and a blank title becomes "Programa" in every method.
 */
package pt.tvplayer.android.data

import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Holds no state between calls: every method builds its own parsers and collections, so calls do
 * not depend on one another.
 */
object XmlTvParser {
    /**
     * Returns every valid programme across all channels, sorted by start time and keeping title,
     * description and channel name.
     */
    fun parse(text: String): List<EpgProgramme> {
        if (text.isBlank()) return emptyList()
        // The names come from a separate full pass, so a channel element that appears after its
        // programmes still supplies their name.
        val channelNames = parseChannelNames(text)
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(text))

        val programmes = mutableListOf<EpgProgramme>()
        // Holds the fields of the programme being read, keyed by string. It is null until the
        // first programme tag, so a title or desc before any programme is dropped through the
        // safe-call put.
        var current: MutableMap<String, Any?>? = null

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when {
                // Parses start and stop as soon as the tag opens; a value that is missing or
                // unparseable becomes 0L and is rejected at the end tag.
                event == XmlPullParser.START_TAG && parser.name == "programme" -> {
                    current = mutableMapOf(
                        "channelId" to parser.getAttributeValue(null, "channel").orEmpty().trim(),
                        "start" to parseXmlTvDate(parser.getAttributeValue(null, "start").orEmpty()),
                        "stop" to parseXmlTvDate(parser.getAttributeValue(null, "stop").orEmpty())
                    )
                }

                event == XmlPullParser.START_TAG && parser.name == "title" -> {
                    // nextText leaves the parser on the title end tag, so the loop's next() moves
                    // past the element without reading the title twice.
                    parser.nextText().orEmpty().trim().let { current?.put("title", it) }
                }

                event == XmlPullParser.START_TAG && parser.name == "desc" -> {
                    parser.nextText().orEmpty().trim().let { current?.put("description", it) }
                }

                // Values are read back with safe casts, so a missing key or an unexpected type
                // becomes null and fails the check below.
                event == XmlPullParser.END_TAG && parser.name == "programme" -> {
                    val channelId = current?.get("channelId") as? String
                    val start = current?.get("start") as? Long
                    val stop = current?.get("stop") as? Long
                    // Requires a non-blank channel, a parsed positive start, and a stop strictly
                    // after the start. For example, start == stop is dropped, as is a stop of 0L
                    // left by an unparseable date.
                    if (!channelId.isNullOrBlank() && start != null && stop != null && start > 0L && stop > start) {
                        programmes += EpgProgramme(
                            channelId = channelId,
                            title = (current?.get("title") as? String).orEmpty().ifBlank { "Programa" },
                            startMillis = start,
                            stopMillis = stop,
                            description = (current?.get("description") as? String).orEmpty(),
                            channelName = channelNames[channelId].orEmpty()
                        )
                    }
                }
            }
            // Every branch falls through to this single advance, including the title and desc
            // branches, which have already moved onto their end tags.
            event = parser.next()
        }

        // sortedBy is stable, so programmes with equal start times keep the order they had in the
        // document.
        return programmes.sortedBy { it.startMillis }
    }

    /**
     * Maps channel id to display name. Only the first non-blank display-name inside a channel
     * element counts, and a channel with no usable name maps to its own id.
     */
    private fun parseChannelNames(text: String): Map<String, String> {
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(text))

        val names = mutableMapOf<String, String>()
        var currentChannelId: String? = null
        var currentDisplayName: String? = null

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when {
                event == XmlPullParser.START_TAG && parser.name == "channel" -> {
                    currentChannelId = parser.getAttributeValue(null, "id").orEmpty().trim()
                    // Resets the name on each new channel, so a name is never carried over from
                    // the previous channel.
                    currentDisplayName = null
                }

                // The id guard skips display-name tags outside a channel, or inside one whose id
                // is blank, because the id is cleared at each channel end tag.
                event == XmlPullParser.START_TAG && parser.name == "display-name" && !currentChannelId.isNullOrBlank() -> {
                    val value = parser.nextText().orEmpty().trim()
                    if (currentDisplayName.isNullOrBlank() && value.isNotBlank()) {
                        currentDisplayName = value
                    }
                }

                event == XmlPullParser.END_TAG && parser.name == "channel" -> {
                    val id = currentChannelId
                    if (!id.isNullOrBlank()) {
                        // When the same id appears in two channel elements, the later one
                        // overwrites the earlier entry.
                        names[id] = currentDisplayName.orEmpty().ifBlank { id }
                    }
                    currentChannelId = null
                    currentDisplayName = null
                }
            }
            event = parser.next()
        }

        return names
    }

    // XMLTV dates: "yyyyMMddHHmmss" optionally followed by a "+hhmm"/"-hhmm" offset.
    private fun parseXmlTvDate(raw: String): Long {
        val value = raw.trim()
        // Shorter than the 14 digits yyyyMMddHHmmss means no usable timestamp, so it returns 0L,
        // which every caller treats as invalid.
        if (value.length < 14) return 0L

        val datePart = value.substring(0, 14)
        // Anything after the 14 digits counts as the offset; the trim allows a space between the
        // time and the offset.
        val offsetPart = value.drop(14).trim()

        val formatter = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply {
            // With strict parsing, out-of-range fields such as month 13 throw instead of rolling
            // over, and runCatching below turns that into 0L.
            isLenient = false
        }

        // Only an exact sign plus four digits is applied; any other suffix leaves the formatter on
        // the default time zone of the JVM.
        if (offsetPart.matches(Regex("[+-]\\d{4}"))) {
            val sign = if (offsetPart[0] == '-') -1 else 1
            val hours = offsetPart.substring(1, 3).toIntOrNull() ?: 0
            val minutes = offsetPart.substring(3, 5).toIntOrNull() ?: 0
            // Worked example: "-0530" gives sign -1, hours 5 and minutes 30, so totalMinutes is
            // -330.
            val totalMinutes = sign * (hours * 60 + minutes)
            // Continuing the example, -330 / 60 is -5 and abs(-330 % 60) is 30, giving
            // "GMT-05:30". An offset of "+0000" gives "GMT+00:00", since %+03d always prints a
            // sign.
            val timeZoneId = String.format(Locale.US, "GMT%+03d:%02d", totalMinutes / 60, abs(totalMinutes % 60))
            formatter.timeZone = TimeZone.getTimeZone(timeZoneId)
        }

        // Any parse failure becomes 0L rather than an exception, so a single bad date only drops
        // its own programme.
        return runCatching {
            formatter.parse(datePart)?.time ?: 0L
        }.getOrDefault(0L)
    }

    /**
     * Returns only the programmes airing at nowMillis, in document order and unsorted. Only the
     * title is read, so desc tags are ignored.
     */
    fun parseCurrentOnly(text: String, nowMillis: Long = System.currentTimeMillis()): List<EpgProgramme> {
        if (text.isBlank()) return emptyList()
        val channelNames = parseChannelNames(text)
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(text))

        val out = mutableListOf<EpgProgramme>()
        var current: MutableMap<String, Any?>? = null
        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when {
                event == XmlPullParser.START_TAG && parser.name == "programme" -> {
                    current = mutableMapOf(
                        "channelId" to parser.getAttributeValue(null, "channel").orEmpty().trim(),
                        "start" to parseXmlTvDate(parser.getAttributeValue(null, "start").orEmpty()),
                        "stop" to parseXmlTvDate(parser.getAttributeValue(null, "stop").orEmpty())
                    )
                }

                event == XmlPullParser.START_TAG && parser.name == "title" -> {
                    parser.nextText().orEmpty().trim().let { current?.put("title", it) }
                }

                event == XmlPullParser.END_TAG && parser.name == "programme" -> {
                    val channelId = current?.get("channelId") as? String
                    val start = current?.get("start") as? Long
                    val stop = current?.get("stop") as? Long
                    // The airing window is half-open: a programme stopping exactly at nowMillis is
                    // excluded, and one starting exactly at nowMillis is included.
                    if (
                        !channelId.isNullOrBlank() &&
                        start != null &&
                        stop != null &&
                        start > 0L &&
                        stop > start &&
                        nowMillis >= start &&
                        nowMillis < stop
                    ) {
                        out += EpgProgramme(
                            channelId = channelId,
                            title = (current?.get("title") as? String).orEmpty().ifBlank { "Programa" },
                            startMillis = start,
                            stopMillis = stop,
                            channelName = channelNames[channelId].orEmpty()
                        )
                    }
                }
            }
            event = parser.next()
        }

        return out
    }

    /**
     * Builds, per channel, the programme airing at nowMillis and the earliest one starting at or
     * after it. Channels with neither are left out of the result.
     */
    fun parseNowNextOnly(text: String, nowMillis: Long = System.currentTimeMillis()): Map<String, NowNext> {
        if (text.isBlank()) return emptyMap()
        val channelNames = parseChannelNames(text)
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(text))

        val currentByChannel = mutableMapOf<String, EpgProgramme>()
        val nextByChannel = mutableMapOf<String, EpgProgramme>()

        // Plain variables replace the map used elsewhere; they are overwritten at each programme
        // start tag, and title and description are reset there so values do not leak between
        // programmes.
        var channelId = ""
        var title = ""
        var description = ""
        var start = 0L
        var stop = 0L

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when {
                event == XmlPullParser.START_TAG && parser.name == "programme" -> {
                    channelId = parser.getAttributeValue(null, "channel").orEmpty().trim()
                    start = parseXmlTvDate(parser.getAttributeValue(null, "start").orEmpty())
                    stop = parseXmlTvDate(parser.getAttributeValue(null, "stop").orEmpty())
                    title = ""
                    description = ""
                }

                event == XmlPullParser.START_TAG && parser.name == "title" -> {
                    title = parser.nextText().orEmpty().trim()
                }

                event == XmlPullParser.START_TAG && parser.name == "desc" -> {
                    description = parser.nextText().orEmpty().trim()
                }

                event == XmlPullParser.END_TAG && parser.name == "programme" -> {
                    // Checking start > 0L is enough here, because an unparsed date is always 0L.
                    if (channelId.isNotBlank() && start > 0L && stop > start) {
                        val programme = EpgProgramme(
                            channelId = channelId,
                            title = title.ifBlank { "Programa" },
                            startMillis = start,
                            stopMillis = stop,
                            description = description,
                            channelName = channelNames[channelId].orEmpty()
                        )
                        // The cases are checked in order, so a programme with start == nowMillis
                        // is treated as current, not next.
                        when {
                            nowMillis >= start && nowMillis < stop -> {
                                // If overlapping programmes on one channel both cover nowMillis,
                                // the one later in the document wins.
                                currentByChannel[channelId] = programme
                            }

                            start >= nowMillis -> {
                                val existingNext = nextByChannel[channelId]
                                // The strict less-than keeps the first of several programmes
                                // sharing the earliest future start.
                                if (existingNext == null || start < existingNext.startMillis) {
                                    nextByChannel[channelId] = programme
                                }
                            }
                        }
                    }
                }
            }
            event = parser.next()
        }

        // Uses an insertion-ordered set, so channels with a current programme come first, followed
        // by those that only have a next one. Either field of NowNext may be null.
        val ids = linkedSetOf<String>().apply {
            addAll(currentByChannel.keys)
            addAll(nextByChannel.keys)
        }

        return ids.associateWith {
            NowNext(
                now = currentByChannel[it],
                next = nextByChannel[it]
            )
        }
    }

    /**
     * Returns the same now/next map as parseNowNextOnly, together with each channel's recently
     * ended programmes inside a look-back window.
     */
    fun parseGuideWindow(
        text: String,
        nowMillis: Long = System.currentTimeMillis(),
        previousHours: Int = 6
    ): Pair<Map<String, NowNext>, Map<String, List<EpgProgramme>>> {
        if (text.isBlank()) return emptyMap<String, NowNext>() to emptyMap()
        val channelNames = parseChannelNames(text)
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(text))

        val currentByChannel = mutableMapOf<String, EpgProgramme>()
        val nextByChannel = mutableMapOf<String, EpgProgramme>()
        val pastByChannel = mutableMapOf<String, MutableList<EpgProgramme>>()
        // At least one hour is always looked back. With the default of 6, windowStart is nowMillis
        // - 21,600,000 ms; a value of 0 or less behaves as 1, which is 3,600,000 ms.
        val windowStart = nowMillis - previousHours.coerceAtLeast(1) * 60L * 60 * 1000

        var channelId = ""
        var title = ""
        var description = ""
        var start = 0L
        var stop = 0L

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when {
                event == XmlPullParser.START_TAG && parser.name == "programme" -> {
                    channelId = parser.getAttributeValue(null, "channel").orEmpty().trim()
                    start = parseXmlTvDate(parser.getAttributeValue(null, "start").orEmpty())
                    stop = parseXmlTvDate(parser.getAttributeValue(null, "stop").orEmpty())
                    title = ""
                    description = ""
                }

                event == XmlPullParser.START_TAG && parser.name == "title" -> {
                    title = parser.nextText().orEmpty().trim()
                }

                event == XmlPullParser.START_TAG && parser.name == "desc" -> {
                    description = parser.nextText().orEmpty().trim()
                }

                event == XmlPullParser.END_TAG && parser.name == "programme" -> {
                    if (channelId.isNotBlank() && start > 0L && stop > start) {
                        val programme = EpgProgramme(
                            channelId = channelId,
                            title = title.ifBlank { "Programa" },
                            startMillis = start,
                            stopMillis = stop,
                            description = description,
                            channelName = channelNames[channelId].orEmpty()
                        )
                        when {
                            // A current programme is never also listed as past or next, because
                            // each programme takes only the first matching case.
                            nowMillis >= start && nowMillis < stop -> currentByChannel[channelId] = programme
                            start >= nowMillis -> {
                                val existingNext = nextByChannel[channelId]
                                if (existingNext == null || start < existingNext.startMillis) {
                                    nextByChannel[channelId] = programme
                                }
                            }
                            // A programme counts as past when it ended at or before nowMillis and
                            // its stop falls after windowStart. For example, with the 6-hour
                            // default, a show that stopped 7 hours ago is dropped.
                            stop <= nowMillis && stop > windowStart -> pastByChannel.getOrPut(channelId) { mutableListOf() }.add(programme)
                        }
                    }
                }
            }
            event = parser.next()
        }

        val ids = linkedSetOf<String>().apply {
            addAll(currentByChannel.keys)
            addAll(nextByChannel.keys)
            // Channels that only have past programmes still get a NowNext entry, in which both now
            // and next are null.
            addAll(pastByChannel.keys)
        }
        val nowNext = ids.associateWith { NowNext(now = currentByChannel[it], next = nextByChannel[it]) }
        // Past lists are ordered newest first, so the most recently started programme comes first.
        val past = pastByChannel.mapValues { entry -> entry.value.sortedByDescending { it.startMillis } }
        return nowNext to past
    }

    /**
     * Groups upcoming programmes by channel, keeping the earliest few for each.
     */
    fun parseFutureProgrammes(
        text: String,
        nowMillis: Long = System.currentTimeMillis(),
        perChannelLimit: Int = 4
    ): Map<String, List<EpgProgramme>> {
        if (text.isBlank()) return emptyMap()
        val channelNames = parseChannelNames(text)
        val parser = Xml.newPullParser()
        parser.setInput(StringReader(text))

        val result = mutableMapOf<String, MutableList<EpgProgramme>>()
        var current: MutableMap<String, Any?>? = null

        var event = parser.eventType
        while (event != XmlPullParser.END_DOCUMENT) {
            when {
                event == XmlPullParser.START_TAG && parser.name == "programme" -> {
                    current = mutableMapOf(
                        "channelId" to parser.getAttributeValue(null, "channel").orEmpty().trim(),
                        "start" to parseXmlTvDate(parser.getAttributeValue(null, "start").orEmpty()),
                        "stop" to parseXmlTvDate(parser.getAttributeValue(null, "stop").orEmpty())
                    )
                }

                event == XmlPullParser.START_TAG && parser.name == "title" -> {
                    parser.nextText().orEmpty().trim().let { current?.put("title", it) }
                }

                event == XmlPullParser.START_TAG && parser.name == "desc" -> {
                    parser.nextText().orEmpty().trim().let { current?.put("description", it) }
                }

                event == XmlPullParser.END_TAG && parser.name == "programme" -> {
                    val channelId = current?.get("channelId") as? String
                    val start = current?.get("start") as? Long
                    val stop = current?.get("stop") as? Long
                    // Only programmes starting at or after nowMillis are kept. A programme already
                    // airing is excluded even though it has not ended.
                    if (!channelId.isNullOrBlank() && start != null && stop != null && start >= nowMillis && stop > start) {
                        val list = result.getOrPut(channelId) { mutableListOf() }
                        list += EpgProgramme(
                            channelId = channelId,
                            title = (current?.get("title") as? String).orEmpty().ifBlank { "Programa" },
                            startMillis = start,
                            stopMillis = stop,
                            description = (current?.get("description") as? String).orEmpty(),
                            channelName = channelNames[channelId].orEmpty()
                        )
                    }
                }
            }
            event = parser.next()
        }

        // Every matching programme is collected before sorting, so the limit picks the earliest
        // ones regardless of document order. A limit of 0 or less is raised to 1.
        return result.mapValues { entry ->
            entry.value.sortedBy { it.startMillis }.take(perChannelLimit.coerceAtLeast(1))
        }
    }
}
