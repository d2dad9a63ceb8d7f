/*
 * Feeds hand-written Xtream JSON to XtreamContent's parsers and checks the models they produce:
 * live categories, live channels with one copy per extra category, archive flags, VOD items and
 * series episodes. The category map from parseLiveCategories is passed into parseLiveStreams
 * together with the server base and credentials used to build stream URLs. The inputs mix numbers,
 * strings, arrays and malformed values to pin down which forms each field accepts.
 */
package pt.tvplayer.android.network

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XtreamContentTest {
    @Test
    fun liveChannelsAreRepeatedPerKnownCategoryWithUnknownOnesFallingBackToPrimary() {
        val categories = XtreamContent.parseLiveCategories(
            """[{"category_id":"5","category_name":"News"},{"category_id":"9","category_name":"Sport"},
                {"category_id":"5","category_name":"News2"},{"category_name":"NoId"}]"""
        )
        // The repeated id 5 keeps its first position but takes the later name News2. An entry with
        // no category_id is skipped.
        assertEquals(listOf("5" to "News2", "9" to "Sport"), categories.toList())

        val channels = XtreamContent.parseLiveStreams(
            """[
              {"stream_id":12,"name":"Multi","category_id":"5","category_ids":"5,7|9","epg_channel_id":"m.pt","stream_icon":"i"},
              {"stream_id":"13","name":"Arr","category_id":"7","category_ids":[9,5],"container_extension":"m3u8"},
              {"stream_id":14,"name":"StrArr","category_id":"9","category_ids":"[\"5\"]"},
              {"stream_id":15,"name":"Lost","category_id":"8","category_ids":[7]},
              {"stream_id":16,"name":"Broken","category_id":"9","category_ids":"[oops"},
              {"name":"NoId"},
              {"stream_id":0,"category_id":"5","container_extension":""}
            ]""",
            categories, "http://h:8/", "u", "p"
        )
        // Stream 12 splits "5,7|9" on commas and pipes, skips the unknown 7, and gets a "-9" copy.
        // Stream 13's primary 7 is unknown, so it takes 9 from its list, then gets a "-5" copy.
        // Stream 14 parses a JSON array held in a string. Stream 15 knows no category and gets
        // "Outros". Stream 16's broken list leaves only its primary. The entry with no stream_id
        // is dropped.
        assertEquals(
            listOf("live-12|News2", "live-12-9|Sport", "live-13|Sport", "live-13-5|News2", "live-14|Sport",
                "live-14-5|News2", "live-15|Outros", "live-16|Sport", "live-0|News2"),
            channels.map { it.id + "|" + it.group }
        )
        // Numbers run 1 to 9 over every row, extra-category copies included.
        assertEquals((1..9).toList(), channels.map { it.number })
        // The copy "live-12-9" plays the same stream as the original. The missing extension
        // defaults to ts, and the base's trailing slash is dropped.
        assertEquals("http://h:8/live/u/p/12.ts", channels[1].streamUrl)
        assertEquals("http://h:8/live/u/p/13.m3u8", channels[2].streamUrl)
        // Stream id 0 is kept, and an empty container_extension falls back to ts.
        assertEquals("http://h:8/live/u/p/0.ts", channels[8].streamUrl)
        // The copy keeps the name, the tvg id from epg_channel_id, the logo from stream_icon and
        // the numeric stream id. The nameless entry at index 8 is called "Canal".
        assertEquals(listOf("Multi", "m.pt", "i", "12", "Canal"),
            channels[1].let { listOf(it.name, it.tvgId, it.logoUrl, it.streamId.toString(), channels[8].name) })
    }

    @Test
    fun tvArchiveAcceptsNumberBooleanAndStringForms() {
        val channels = XtreamContent.parseLiveStreams(
            """[{"stream_id":1,"tv_archive":1,"tv_archive_duration":"3"},
                {"stream_id":2,"tv_archive":"TRUE","tv_archive_duration":5},
                {"stream_id":3,"tv_archive":true},
                {"stream_id":4,"tv_archive":"2","tv_archive_duration":"x"},
                {"stream_id":5,"tv_archive":0},
                {"stream_id":6,"tv_archive":"1"}]""",
            emptyMap(), "http://h", "u", "p"
        )
        // 1, "TRUE", true and "1" enable catchup. "2" and 0 do not.
        assertEquals(listOf(true, true, true, false, false, true), channels.map { it.catchupEnabled })
        // Both "3" and 5 are read as days. A missing or non-numeric duration gives 0.
        assertEquals(listOf(3, 5, 0, 0, 0, 0), channels.map { it.archiveDays })
        // With an empty category map, a channel falls into "Outros".
        assertEquals(listOf("live-1", "Outros"), listOf(channels[0].id, channels[0].group))
    }

    @Test
    fun vodStreamsFallBackToAlternativeKeys() {
        val items = XtreamContent.parseVodStreams(
            """[{"stream_id":1,"description":"D","year":"1999"},
                {"stream_id":2,"plot":"P","releasedate":"2000","releaseDate":"2001"},
                {"stream_id":"x"}]"""
        )
        // description is used before plot. year is used before releasedate, and lowercase
        // releasedate wins over releaseDate. The entry with id "x" is dropped, and missing values
        // default to name "Filme" and extension "mp4".
        assertEquals(listOf("D|1999|Filme|mp4", "P|2000|Filme|mp4"),
            items.map { "${it.plot}|${it.releaseDate}|${it.name}|${it.containerExtension}" })
    }

    @Test
    fun episodesTakeIdsExtensionsAndSourcesByPriorityAndAreSorted() {
        val episodes = XtreamContent.parseEpisodes(
            """{"episodes":{
              "2":[{"id":"201","episode_num":"1","title":"S2E1","container_extension":"mkv","direct_source":" ",
                    "info":{"direct_source":"http://d/info","plot":"P","container_extension":"avi"}}],
              "1":[{"id":0,"stream_id":"102","episode_num":2,"source":"http://d/src","stream_url":"http://d/late"},
                   {"id":"101","episode_num":1,"info":{"container_extension":"avi"}},
                   {"title":"NoId"},
                   {"id":"103","episode_num":"x","container_extension":" ","stream_url":"http://d/u"}],
              "Extras":[{"id":900,"episode_num":1}]
            }}"""
        )
        // Episodes are sorted by season, then number. The non-numeric season key "Extras" becomes
        // season 0 and sorts first. Item 102 has id 0 and falls back to stream_id, and source
        // beats stream_url. "NoId" is dropped. 103's bad number becomes its 1-based position, 4,
        // counting the dropped entry. Its blank extension becomes mp4. For 201, the top-level mkv
        // beats info's avi, and a blank direct_source falls back to info's.
        assertEquals(
            listOf("900|0|1|mp4|", "101|1|1|avi|", "102|1|2|mp4|http://d/src", "103|1|4|mp4|http://d/u",
                "201|2|1|mkv|http://d/info"),
            episodes.map { "${it.id}|${it.season}|${it.episodeNumber}|${it.containerExtension}|${it.directSource}" }
        )
        // An episode without a title is named from its episode number.
        assertEquals(listOf("Episódio 1", "S2E1"), listOf(episodes[1].title, episodes[4].title))
        // The plot comes from the nested info object.
        assertEquals("P", episodes[4].info)
        // An episodes value that is an array rather than an object gives no episodes.
        assertTrue(XtreamContent.parseEpisodes("""{"episodes":[]}""").isEmpty())
    }
}
