/*
 * Checks XtreamEpg.parse on EPG JSON. It covers which key holds the listings, when titles and
 * descriptions are Base64-decoded, which archive key decides, and how start and stop are read from
 * alternative keys. The helper at builds 30-minute programmes spaced an hour apart, starting at
 * 1700000000 seconds. The helper local reads a wall-clock string in the JVM default zone, so the
 * date-string expectations hold in any zone.
 */
package pt.tvplayer.android.network

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XtreamEpgTest {
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    private fun local(s: String) = LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /** One listing starting [i] hours after 1700000000 (seconds), with [extra] JSON fields. */
    private fun at(i: Int, extra: String) =
        """{"start_timestamp":"${1_700_000_000 + i * 3600}","stop_timestamp":"${1_700_001_800 + i * 3600}",$extra}"""

    @Test
    fun titlesAreBase64DecodedWhenMeaningfulAndArchiveFlagsFollowKeyOrder() {
        val list = XtreamEpg.parse(
            """{"epg_listings":[
              ${at(0, """"title":"${b64("Notícias 24")}","description":"${b64("Resumo")}","has_archive":"yes","archive":0""")},
              ${at(1, """"title":"Bom dia","name":"x","description":"Sem dados","archive":"n"""")},
              ${at(2, """"title":"AAAA","tv_archive":1""")},
              ${at(3, """"name":"${b64("Nome")}","desc":"${b64("Texto")}","has_archive":"maybe"""")},
              ${at(4, """"title":"  """")}
            ]}""",
            "ch"
        )
        // Base64 text is decoded. "Bom dia" is not Base64 and stays as written. "AAAA" is valid
        // Base64 but stays as written because its decoded bytes are not meaningful text. name
        // stands in for a missing title, and a blank title becomes "Programa".
        assertEquals(listOf("Notícias 24", "Bom dia", "AAAA", "Nome", "Programa"), list.map { it.title })
        // desc stands in for description, and a missing description becomes "".
        assertEquals(listOf("Resumo", "Sem dados", "", "Texto", ""), list.map { it.description })
        // The first archive key present decides: "yes" wins over archive 0 in the first listing.
        // "n" gives false and tv_archive 1 gives true. "maybe" or no key gives null.
        assertEquals(listOf(true, false, true, null, null), list.map { it.hasArchive })
        // Every listing takes the channel id passed to parse.
        assertTrue(list.all { it.channelId == "ch" })
    }

    @Test
    fun timesAcceptSecondsMillisAndDateStringsInKeyOrderAndBadEntriesAreDropped() {
        val list = XtreamEpg.parse(
            """{"epg_listings":[
              {"title":"C","start_timestamp":" ","start_time":"2024-01-02 12:00:00",
               "stop_timestamp":"1704300000","end_timestamp":"1","end":"2","stop":"3"},
              {"title":"B","start":"2024-01-02 10:30:00","end":"2024-01-02 11:00","stop":"1"},
              {"title":"A","start_timestamp":"1700000000","start":"2024-01-02 10:30:00","stop_timestamp":"1700003600000"},
              {"title":"Backwards","start_timestamp":"1700003600","stop_timestamp":"1700000000"},
              {"title":"NoStart","start":"soon","stop_timestamp":"1700003600"}
            ]}""",
            "ch"
        )
        // Listings come out in start order. Backwards, whose stop is before its start, and
        // NoStart, whose start cannot be read, are dropped.
        assertEquals(listOf("A", "B", "C"), list.map { it.title })
        // A ten-digit value counts as seconds and is multiplied by 1000. The thirteen-digit stop
        // is already milliseconds and is kept as is.
        assertEquals(listOf(1_700_000_000_000L, 1_700_003_600_000L), list[0].let { listOf(it.startMillis, it.stopMillis) })
        // end is read before stop, and "2024-01-02 11:00" without seconds is still accepted.
        assertEquals(listOf(local("2024-01-02T10:30:00"), local("2024-01-02T11:00:00")),
            list[1].let { listOf(it.startMillis, it.stopMillis) })
        // The blank start_timestamp is skipped in favour of start_time. stop_timestamp wins over
        // end_timestamp, end and stop.
        assertEquals(listOf(local("2024-01-02T12:00:00"), 1_704_300_000_000L), list[2].let { listOf(it.startMillis, it.stopMillis) })
        // The raw catchup start is the date string from start or start_time, even for A, whose
        // time came from start_timestamp.
        assertEquals(listOf("2024-01-02 10:30:00", "2024-01-02 10:30:00", "2024-01-02 12:00:00"), list.map { it.catchupStartRaw })
    }

    @Test
    fun theFirstListingKeyPresentDecides() {
        val one = at(0, """"title":"T"""")
        // A "data" array on its own is accepted.
        assertEquals(1, XtreamEpg.parse("""{"data":[$one]}""", "c").size)
        // "listings" is used ahead of "data", so one programme comes back, not two.
        assertEquals(1, XtreamEpg.parse("""{"listings":[$one],"data":[$one,$one]}""", "c").size)
        // epg_listings is present but not an array. The result is empty, and epg_list is never
        // consulted.
        assertTrue(XtreamEpg.parse("""{"epg_listings":"none","epg_list":[$one]}""", "c").isEmpty())
        assertTrue(XtreamEpg.parse("""{"other":[$one]}""", "c").isEmpty())
    }
}
