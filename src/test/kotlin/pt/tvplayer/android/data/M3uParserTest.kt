/*
 * Feeds inline M3U text to M3uParser.parse and checks the channel list it returns. The first test
 * covers attributes read from #EXTINF lines and the fallbacks used when a name or group is
 * missing. The second test covers a second #EXTINF replacing a pending one, option lines and
 * orphan URLs, dropped duplicates, and the numbering that follows. trimIndent puts every playlist
 * line at column zero before parsing.
 */
package pt.tvplayer.android.data

import org.junit.Assert.assertEquals
import org.junit.Test

class M3uParserTest {
    @Test
    fun readsAttributesAndFallsBackForNameAndGroup() {
        val list = M3uParser.parse(
            """
            #EXTM3U
            #EXTINF:-1 tvg-id="a.pt" tvg-name="A TV" tvg-logo="http://l/a.png" group-title="News, Extra",A One
            http://s/1.ts
            #EXTINF:-1 tvg-name="Named"
            http://s/2.ts
            #EXTINF:-1 tvg-name="Tail",
            http://s/3.ts
            #EXTINF:-1,
            http://s/4.ts
            """.trimIndent()
        )
        // The comma inside the quoted group-title does not end the attributes, so the first name
        // is "A One". Entries 2 and 3 have no text after the attributes, so they take tvg-name.
        // Entry 4 has neither and gets "Canal".
        assertEquals(listOf("A One", "Named", "Tail", "Canal"), list.map { it.name })
        val first = list[0]
        assertEquals(listOf("a.pt", "http://l/a.png", "News, Extra", "http://s/1.ts"),
            listOf(first.tvgId, first.logoUrl, first.group, first.streamUrl))
        // An entry with no group-title is put in the group "Outros".
        assertEquals("Outros", list[1].group)
        // All four entries must get distinct ids, including the two that fell back to defaults.
        assertEquals(4, list.map { it.id }.toSet().size)
    }

    @Test
    fun secondExtinfReplacesFirstAndDuplicatesAreDroppedThenRenumbered() {
        val list = M3uParser.parse(
            """
            #EXTM3U
            #EXTINF:-1,Dropped
            #EXTINF:-1,One
            #EXTVLCOPT:http-user-agent=x
            http://s/1.ts
            http://orphan/ignored.ts
            #EXTINF:-1,One
            http://s/1.ts
            #EXTINF:-1,One
            http://s/other.ts
            #EXTINF:-1,Two
            http://s/2.ts
            """.trimIndent()
        )
        // "Dropped" is replaced by the next #EXTINF, and the #EXTVLCOPT line does not break the
        // link to the URL. The orphan URL with no #EXTINF is skipped. A second "One" with the same
        // URL is dropped, but "One" with a different URL is kept.
        assertEquals(listOf("One|http://s/1.ts", "One|http://s/other.ts", "Two|http://s/2.ts"),
            list.map { it.name + "|" + it.streamUrl })
        // Numbers are given after duplicates are removed, so they run 1 to 3 with no gap.
        assertEquals(listOf(1, 2, 3), list.map { it.number })
    }
}
