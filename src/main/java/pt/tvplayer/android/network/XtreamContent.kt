/*
 * Turns Xtream-style JSON text into the app's category, channel, film, series and episode objects.
 * Each parser builds a JSONArray or JSONObject from the whole text, so text that isn't valid JSON
 * of that shape throws out of the call. Entries that are not objects, or that lack a usable id,
 * are skipped one by one. The object keeps no state, but live stream parsing needs the map from
 * parseLiveCategories first, to name groups and to decide which categories count. Playback URLs
 * for live channels are built through XtreamAuth.liveStreamUrl.
 */
package pt.tvplayer.android.network

import org.json.JSONArray
import org.json.JSONObject
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpisodeItem
import pt.tvplayer.android.data.SeriesCategory
import pt.tvplayer.android.data.SeriesItem
import pt.tvplayer.android.data.VodCategory
import pt.tvplayer.android.data.VodItem

object XtreamContent {
    /**
     * The map is linked, so it keeps the server's order. A repeated id keeps its first position
     * but takes the later name, and a missing category_name becomes "Outros".
     */
    fun parseLiveCategories(text: String): Map<String, String> {
        val out = linkedMapOf<String, String>()
        val array = JSONArray(text)
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            // With no fallback, optString gives an empty string when the key is absent, so the
            // blank check drops entries without an id.
            val id = item.optString("category_id")
            if (id.isNotBlank()) out[id] = item.optString("category_name", "Outros")
        }
        return out
    }

    fun parseLiveStreams(
        text: String,
        categories: Map<String, String>,
        baseUrl: String,
        username: String,
        password: String
    ): List<Channel> {

        val array = JSONArray(text)


        val out = mutableListOf<Channel>()

        for (i in 0 until array.length()) {

            val item = array.optJSONObject(i) ?: continue

            // A missing or unparsable stream_id gives -1, and the entry is skipped.
            val streamId = item.optInt("stream_id", -1)

            if (streamId < 0) continue

            val name = item.optString("name", "Canal")


            // The primary id goes into the set first, so it leads the order. The linked set also
            // drops repeats coming from category_ids.
            val primaryCategoryId = item.optString("category_id", "").trim()

            // Um canal pode pertencer a várias categorias: category_id mais as de category_ids.
            val rawCategoryIds = linkedSetOf<String>()

            fun addCategoryId(value: String) {
                val id = value.trim()
                if (id.isNotBlank()) {
                    rawCategoryIds += id
                }
            }

            addCategoryId(primaryCategoryId)

            // category_ids may be a JSON array, the text of a JSON array, or a delimited string.
            // For example, primary "3" with "7; 3|9" gives the set 3, 7, 9.
            when (val value = item.opt("category_ids")) {
                is JSONArray -> {
                    for (j in 0 until value.length()) {
                        addCategoryId(value.optString(j, ""))
                    }
                }

                is String -> {
                    val categoryIdsText = value.trim()

                    if (categoryIdsText.startsWith("[")) {
                        // If the bracketed text doesn't parse, nothing is added from it, and only
                        // the primary id remains.
                        val nestedArray = runCatching {
                            JSONArray(categoryIdsText)
                        }.getOrNull()

                        if (nestedArray != null) {
                            for (j in 0 until nestedArray.length()) {
                                addCategoryId(nestedArray.optString(j, ""))
                            }
                        }
                    } else {
                        categoryIdsText
                            .split(",", ";", "|")
                            .map { it.trim() }
                            .filter { it.isNotBlank() }
                            .forEach { addCategoryId(it) }
                    }
                }
            }

            // This can still be a set holding only a blank primary id when the entry gave no ids
            // at all.
            val categoryIds = rawCategoryIds
                .ifEmpty { setOf(primaryCategoryId) }

            val ext = item
                .optString("container_extension", "ts")
                .ifBlank { "ts" }

            val url = XtreamAuth.liveStreamUrl(
                baseUrl,
                username,
                password,
                streamId,
                ext
            )

            val hasArchive = when (val value = item.opt("tv_archive")) {
                is Number -> value.toInt() == 1
                is Boolean -> value
                is String -> value == "1" || value.equals("true", true)
                else -> false
            }

            // Numeric strings are parsed. Any other text, or a missing key, gives 0 archive days.
            val archiveDays = when (val value = item.opt("tv_archive_duration")) {
                is Number -> value.toInt()
                is String -> value.toIntOrNull() ?: 0
                else -> 0
            }

            // Only ids present in the category map are kept. If none are present, the primary id
            // is used anyway, and its group falls back to "Outros". Example: stream 42 with ids
            // {5, 9} where only 9 is known gives one channel, "live-42" in group 9. If both are
            // known, you get "live-42" and "live-42-9".
            categoryIds
                .filter { categories.containsKey(it) }
                .ifEmpty {
                    listOf(primaryCategoryId)
                }
                .distinct()
                .forEachIndexed { index, categoryId ->

                    val categoryName = categories[categoryId] ?: "Outros"

                    /*
                     * O primeiro item usa o ID base do stream.
                     *
                     * IDs extra existem apenas quando o mesmo canal pertence
                     * a várias categorias.
                     */
                    val uniqueId =
                        if (index == 0) {
                            "live-$streamId"
                        } else {
                            "live-$streamId-$categoryId"
                        }

                    // The channel number is the running count of emitted entries. A channel listed
                    // in several categories therefore uses several numbers, and every copy shares
                    // the same stream URL.
                    out += Channel(
                        id = uniqueId,
                        number = out.size + 1,
                        name = name,
                        streamUrl = url,
                        group = categoryName,
                        tvgId = item.optString("epg_channel_id", ""),
                        logoUrl = item.optString("stream_icon", ""),
                        streamId = streamId,
                        catchupEnabled = hasArchive,
                        archiveDays = archiveDays
                    )
                }
        }

        return out
    }

    /**
     * Unlike parseLiveCategories, this keeps repeated ids as separate list entries.
     */
    fun parseVodCategories(text: String): List<VodCategory> {
        val out = mutableListOf<VodCategory>()
        val array = JSONArray(text)
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val id = item.optString("category_id")
            if (id.isNotBlank()) out += VodCategory(id, item.optString("category_name", "Outros"))
        }
        return out
    }

    fun parseVodStreams(text: String): List<VodItem> {
        val out = mutableListOf<VodItem>()
        val array = JSONArray(text)
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val id = item.optInt("stream_id", -1)
            if (id < 0) continue
            out += VodItem(
                id = id,
                name = item.optString("name", "Filme"),
                streamIcon = item.optString("stream_icon", ""),
                categoryId = item.optString("category_id", ""),
                containerExtension = item.optString("container_extension", "mp4"),
                rating = item.optString("rating", ""),
                added = item.optString("added", ""),
                plot = item.optString("plot", item.optString("description", "")),
                genre = item.optString("genre", ""),
                releaseDate = item.optString("releasedate", item.optString("releaseDate", item.optString("year", ""))),
                duration = item.optString("duration", ""),
                director = item.optString("director", ""),
                cast = item.optString("cast", "")
            )
        }
        return out
    }

    fun parseSeriesCategories(text: String): List<SeriesCategory> {
        val out = mutableListOf<SeriesCategory>()
        val array = JSONArray(text)
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val id = item.optString("category_id")
            if (id.isNotBlank()) out += SeriesCategory(id, item.optString("category_name", "Outros"))
        }
        return out
    }

    fun parseSeries(text: String): List<SeriesItem> {
        val out = mutableListOf<SeriesItem>()
        // Series ids come from series_id. A missing or unparsable value gives -1, and the entry is
        // skipped.
        val array = JSONArray(text)
        for (i in 0 until array.length()) {
            val item = array.optJSONObject(i) ?: continue
            val id = item.optInt("series_id", -1)
            if (id < 0) continue
            out += SeriesItem(
                id = id,
                name = item.optString("name", "Série"),
                cover = item.optString("cover", ""),
                categoryId = item.optString("category_id", ""),
                rating = item.optString("rating", ""),
                plot = item.optString("plot", "")
            )
        }
        return out
    }

    fun parseEpisodes(text: String): List<EpisodeItem> {
        val out = mutableListOf<EpisodeItem>()
        val root = JSONObject(text)
        // The response must be an object whose "episodes" object maps season keys to arrays.
        // Without it, the result is empty.
        val episodes = root.optJSONObject("episodes") ?: return emptyList()
        val seasons = episodes.keys()
        while (seasons.hasNext()) {
            val seasonKey = seasons.next()
            // A season key that isn't a number is kept under season 0.
            val season = seasonKey.toIntOrNull() ?: 0
            val array = episodes.optJSONArray(seasonKey) ?: continue
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                // The id is the first positive value of "id", then "stream_id", read as a number
                // or numeric string. An episode with neither is skipped.
                val id = sequenceOf(item.opt("id"), item.opt("stream_id")).mapNotNull {
                    when (it) { is Number -> it.toInt(); is String -> it.toIntOrNull(); else -> null }
                }.firstOrNull { it > 0 } ?: continue
                // The fallback is the 1-based position in the season array, so the third entry
                // without a usable episode_num becomes episode 3.
                val number = when (val value = item.opt("episode_num")) {
                    is Number -> value.toInt(); is String -> value.toIntOrNull() ?: (i + 1); else -> i + 1
                }
                val info = item.optJSONObject("info")
                val ext = info?.optString("container_extension", "mp4") ?: "mp4"
                // The extension comes from the episode's own container_extension, else from
                // info's, else "mp4". A blank result also becomes "mp4".
                val episodeExt = item.optString("container_extension", ext).trim().ifBlank { "mp4" }
                // The first non-blank of the four candidates wins, and none gives an empty string.
                val directUrl = listOf(
                    item.optString("direct_source", ""),
                    info?.optString("direct_source", "") ?: "",
                    item.optString("source", ""),
                    item.optString("stream_url", "")
                ).map { it.trim() }.firstOrNull { it.isNotBlank() }.orEmpty()
                out += EpisodeItem(
                    id = id,
                    episodeNumber = number,
                    season = season,
                    title = item.optString("title", "Episódio $number"),
                    containerExtension = episodeExt,
                    info = info?.optString("plot", "") ?: "",
                    directSource = directUrl
                )
            }
        }
        // JSONObject key iteration has no promised order, so the result is sorted by season and
        // then episode number. The sort is stable, so ties keep the order in which they were read.
        return out.sortedWith(compareBy<EpisodeItem> { it.season }.thenBy { it.episodeNumber })
    }
}
