/*
 * Builds small XMLTV documents in memory and checks four XmlTvParser entry points: the full parse,
 * the now/next map, the guide window with recently ended programmes, and the list of upcoming
 * programmes. The helper p writes a programme on 2024-01-01 with "HHmm" UTC times. The helper tv
 * wraps the parts in a <tv> root. Every time-based expectation is measured against the fixed
 * instant now, noon UTC, which is passed to the parser in place of the system clock.
 */
package pt.tvplayer.android.data

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XmlTvParserTest {
    /**
     * Noon UTC on 2024-01-01. It lies between the "1100"/"1200" and "1200"/"1300" programmes built
     * by p.
     */
    private val now = ms("2024-01-01T12:00:00Z")

    private fun ms(iso: String) = Instant.parse(iso).toEpochMilli()

    /** A programme on [ch] from [start] to [stop], both "HHmm" in UTC on 2024-01-01. */
    private fun p(ch: String, start: String, stop: String, title: String? = null) =
        "<programme start=\"20240101${start}00 +0000\" stop=\"20240101${stop}00 +0000\" channel=\"$ch\">" +
            (title?.let { "<title>$it</title>" } ?: "") + "</programme>\n"

    private fun tv(vararg parts: String) = "<?xml version=\"1.0\"?>\n<tv>\n" + parts.joinToString("") + "</tv>"

    @Test
    fun parseAppliesOffsetsDropsInvalidDatesAndNamesChannelsListedAfterProgrammes() {
        val list = XmlTvParser.parse(tv(
            "<programme start=\"20240101120000 +0130\" stop=\"20240101130000 +0130\" channel=\" a \">" +
                "<title> A1 </title><desc>d</desc></programme>\n",
            "<programme start=\"20240101120000 -0530\" stop=\"20240101130000 -0530\" channel=\"b\"><title>B1</title></programme>\n",
            "<programme start=\"20240231120000 +0000\" stop=\"20240231130000 +0000\" channel=\"a\"><title>BadDay</title></programme>\n",
            "<programme start=\"202401011200\" stop=\"20240101130000 +0000\" channel=\"a\"><title>Short</title></programme>\n",
            p("a", "1300", "1200", "Backwards"),
            p("", "1400", "1500", "NoChannel"),
            p("c", "1400", "1500"),
            "<channel id=\"a\"><display-name> </display-name><display-name>Alpha</display-name>" +
                "<display-name>Other</display-name></channel>\n",
            "<channel id=\"c\"></channel>\n",
        ))
        // Four programmes are dropped: the one dated February 31, the 12-digit start with no
        // seconds or offset, the one whose stop is before its start, and the one with an empty
        // channel. Channel c has no <title> and gets "Programa". The rest come out in start order.
        assertEquals(listOf("A1", "Programa", "B1"), list.map { it.title })
        // Offsets are subtracted to reach UTC. 12:00 +0130 gives 10:30Z, and 12:00 -0530 gives
        // 17:30Z. Channel c starts at 14:00Z, so it sits between the two.
        assertEquals(listOf(ms("2024-01-01T10:30:00Z"), ms("2024-01-01T14:00:00Z"), ms("2024-01-01T17:30:00Z")),
            list.map { it.startMillis })
        assertEquals(ms("2024-01-01T11:30:00Z"), list[0].stopMillis)
        // The channel attribute " a " is trimmed to "a".
        assertEquals(listOf("a", "c", "b"), list.map { it.channelId })
        // Names come from <channel> elements even though they follow the programmes. For a, the
        // blank display-name is skipped and "Alpha" wins over "Other". Channel c has no
        // display-name and uses its id. Channel b has no <channel> element and gets an empty name.
        assertEquals(listOf("Alpha", "c", ""), list.map { it.channelName })
        assertEquals("d", list[0].description)
    }

    @Test
    fun nowNextCountsAStartAtNowAsCurrentAndPicksEarliestNext() {
        val map = XmlTvParser.parseNowNextOnly(tv(
            p("y", "1230", "1300"),
            p("x", "1100", "1200", "Ended"),
            p("x", "1200", "1300", "Current"),
            p("x", "1400", "1500", "Later"),
            p("x", "1300", "1400", "Next"),
            p("z", "0900", "1000", "Past"),
        ), now)
        // Only channels with a current or upcoming programme appear. z has only a past programme
        // and is absent. x comes before y although y's programme is first in the text.
        assertEquals(listOf("x", "y"), map.keys.toList())
        // "Current" starts exactly at now and counts as airing. "Ended" stops at now and does not.
        assertEquals("Current", map.getValue("x").now?.title)
        // The earliest future start wins: "Next" at 13:00 beats "Later" at 14:00, even though
        // "Later" comes first in the text.
        assertEquals("Next", map.getValue("x").next?.title)
        assertNull(map.getValue("y").now)
        // y's 12:30 programme has not started, so y has no now. Its untitled next programme gets
        // the default title "Programa".
        assertEquals("Programa", map.getValue("y").next?.title)
    }

    @Test
    fun guideWindowKeepsEndedProgrammesInsideTheWindowNewestFirst() {
        val text = tv(
            p("x", "0900", "1000", "TooOld"),
            p("x", "1000", "1100", "Ten"),
            p("x", "1100", "1200", "Eleven"),
            p("x", "1200", "1300", "Noon"),
            p("p", "1000", "1045", "PastOnly"),
        )
        // Two hours back from noon gives a window starting at 10:00. Ten and Eleven are kept
        // newest first. TooOld ends exactly at 10:00 and is left out.
        val (nowNext, past) = XmlTvParser.parseGuideWindow(text, now, previousHours = 2)
        assertEquals(listOf("Eleven", "Ten"), past.getValue("x").map { it.title })
        assertEquals("Noon", nowNext.getValue("x").now?.title)
        // p has only an ended programme, so its now/next entry exists but is empty.
        assertEquals(NowNext(), nowNext.getValue("p"))
        // previousHours below 1 still means one hour back.
        val (_, oneHour) = XmlTvParser.parseGuideWindow(text, now, previousHours = 0)
        // A value of 0 is treated as one hour, so the window starts at 11:00. Only Eleven remains;
        // Ten ends at 11:00 and is out.
        assertEquals(listOf("Eleven"), oneHour.getValue("x").map { it.title })
        // PastOnly ended at 10:45, before the one-hour window, so p gets no past entry at all.
        assertFalse(oneHour.containsKey("p"))
    }

    @Test
    fun futureProgrammesExcludeAiringOnesAndKeepTheEarliestUpToTheLimit() {
        val text = tv(
            p("x", "1500", "1600", "C"),
            p("x", "1130", "1230", "Airing"),
            p("x", "1300", "1400", "B"),
            p("x", "1400", "1500", "D"),
            p("x", "1200", "1300", "A"),
        )
        // "Airing" started at 11:30 and is excluded. "A" starts exactly at noon and counts as
        // future. Sorted by start and cut to the limit of 2, this leaves A then B.
        assertEquals(listOf("A", "B"), XmlTvParser.parseFutureProgrammes(text, now, 2).getValue("x").map { it.title })
        // A limit of 0 still yields one programme.
        assertEquals(listOf("A"), XmlTvParser.parseFutureProgrammes(text, now, 0).getValue("x").map { it.title })
    }
}
