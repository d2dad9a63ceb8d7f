/*
 * Parses category and stream JSON arrays into lists in input order, skipping non-object entries
 * and entries without a usable id, and filling other missing fields with defaults.
 */
package pt.tvplayer.android.network

import org.json.JSONArray
import org.json.JSONObject
import pt.tvplayer.android.data.VodCategory
import pt.tvplayer.android.data.VodItem

object XtreamVod {

    fun parseCategories(jsonText: String): List<VodCategory> {
        // Text whose root is not a JSON array makes the constructor throw.
        val arr = JSONArray(jsonText)
        val out = mutableListOf<VodCategory>()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            val id = obj.optString("category_id", "")
            val name = obj.optString("category_name", "Outros")
            // A missing or blank id skips the category; a missing name gets the default.
            if (id.isNotBlank()) out.add(VodCategory(id = id, name = name))
        }
        return out
    }

    fun parseStreams(jsonText: String): List<VodItem> {
        val arr = JSONArray(jsonText)
        val out = mutableListOf<VodItem>()
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            // optInt also coerces numeric strings, so "42" gives 42, while a missing or
            // non-numeric id gives -1 and the entry is skipped.
            val streamId = obj.optInt("stream_id", -1)
            if (streamId < 0) continue
            out.add(
                VodItem(
                    id = streamId,
                    name = obj.optString("name", "VOD"),
                    streamIcon = obj.optString("stream_icon", ""),
                    categoryId = obj.optString("category_id", ""),
                    containerExtension = obj.optString("container_extension", "mp4"),
                    rating = obj.optString("rating", ""),
                    added = obj.optString("added", ""),
                ),
            )
        }
        return out
    }
}
