/*
 * Overlays fields from a VOD info payload onto the model's selected VodDetails. Each existing
 * value is kept when the payload's field is missing or blank. Name and poster fall back further to
 * the VodItem.
 */
package pt.tvplayer.android.ui

import org.json.JSONObject
import pt.tvplayer.android.data.VodDetails
import pt.tvplayer.android.data.VodItem

/** Merges the VOD info payload onto the currently selected VOD details. */
internal suspend fun enrichVodDetails(model: TVPlayerViewModel, json: String, item: VodItem): VodDetails? {
    // If the payload can't be parsed or has no "info" object, the current selection is returned
    // unchanged, which may be null.
    val info = runCatching { JSONObject(json).optJSONObject("info") }.getOrNull() ?: return model.selectedVodDetails
    val base = model.selectedVodDetails ?: VodDetails()
    // Poster order: movie_image if non-blank, else the base poster, else the item's stream icon
    // when the base poster is blank too.
    return VodDetails(
        name = info.optStr("name", base.name).ifBlank { base.name.ifBlank { item.name } },
        plot = info.optStr("plot", info.optStr("description", base.plot)).ifBlank { base.plot },
        genre = info.optStr("genre", base.genre).ifBlank { base.genre },
        duration = info.optStr("duration", base.duration).ifBlank { base.duration },
        releaseDate = info.optStr("releasedate", info.optStr("releaseDate", base.releaseDate)).ifBlank { base.releaseDate },
        rating = info.optStr("rating", base.rating).ifBlank { base.rating },
        director = info.optStr("director", base.director).ifBlank { base.director },
        cast = info.optStr("cast", base.cast).ifBlank { base.cast },
        backdropUrl = info.firstBackdrop().ifBlank { base.backdropUrl },
        posterUrl = info.optStr("movie_image", base.posterUrl.ifBlank { item.streamIcon })
            .ifBlank { base.posterUrl.ifBlank { item.streamIcon } },
    )
}

/**
 * Returns the fallback if optString throws.
 */
private fun JSONObject.optStr(key: String, fallback: String): String = runCatching { optString(key, fallback) }.getOrDefault(fallback)
