/*
 * Builds a SeriesDetails from the "info" object of a series-info payload. When name, plot, rating
 * or cover is missing or blank, it falls back to the SeriesItem's value. firstBackdrop is also
 * used by the VOD enrichment code.
 */
package pt.tvplayer.android.ui

import org.json.JSONArray
import org.json.JSONObject
import pt.tvplayer.android.data.SeriesDetails
import pt.tvplayer.android.data.SeriesItem

/** Parses the JSON returned by [openSeriesJson] into the screen's details model. */
internal suspend fun openSeriesDetails(series: SeriesItem, json: String): SeriesDetails {
    // Unparseable JSON gives null here, so every field falls back to the series or to an empty
    // string instead of throwing.
    val root = runCatching { JSONObject(json) }.getOrNull()
    val info = root?.optJSONObject("info") ?: JSONObject()
    val name = info.optString("name", series.name).ifBlank { series.name }
    val plot = info.optString("plot", series.plot).ifBlank { series.plot }
    val genre = info.optString("genre", "")
    val releaseDate = info.optString("releaseDate", info.optString("releasedate", ""))
    val rating = info.optString("rating", series.rating).ifBlank { series.rating }
    val director = info.optString("director", "")
    val cast = info.optString("cast", "")
    val backdrop = info.firstBackdrop()
    val cover = info.optString("cover", series.cover).ifBlank { series.cover }
    return SeriesDetails(name, plot, genre, releaseDate, rating, director, cast, backdrop, cover)
}

/**
 * backdrop_path may be a JSON array, a string holding an array, or a plain URL; any parse error
 * yields an empty string.
 */
internal fun JSONObject.firstBackdrop(): String = runCatching {
    when (val value = opt("backdrop_path")) {
        is JSONArray -> value.optString(0, "")
        is String -> value.trim().let { if (it.startsWith("[")) JSONArray(it).optString(0, "") else it }
        else -> ""
    }
}.getOrDefault("")
