/*
 * Converts M3U text into channels: each #EXTINF line waits for the next line not starting with #,
 * which becomes its stream URL, and its quoted attributes fill group, tvg-id and logo.
 */
package pt.tvplayer.android.data

object M3uParser {
    /**
     * Captures key="value" pairs; keys allow letters, digits, underscore and hyphen, and values
     * cannot contain quotes.
     */
    private val attrRegex = Regex("([\\w-]+)=\"([^\"]*)\"")

    fun parse(text: String): List<Channel> {
        val lines = text.lineSequence().map { it.trim() }.filter { it.isNotBlank() }.toList()
        val out = mutableListOf<Channel>()
        var pendingInfo: String? = null
        for (line in lines) {
            if (line.startsWith("#EXTINF", ignoreCase = true)) {
                pendingInfo = line
            } else if (!line.startsWith("#") && pendingInfo != null) {
                val attrs = mutableMapOf<String, String>()
                attrRegex.findAll(pendingInfo).forEach { attrs[it.groupValues[1]] = it.groupValues[2] }
                // Text after the last comma is the name; with no comma tvg-name is used, and a
                // blank result falls back to tvg-name, then "Canal".
                val name = pendingInfo.substringAfterLast(",", attrs["tvg-name"].orEmpty()).trim()
                    .ifBlank { attrs["tvg-name"].orEmpty().ifBlank { "Canal" } }
                val id = buildId(attrs["tvg-id"].orEmpty(), name, line)
                out += Channel(
                    id = id,
                    number = out.size + 1,
                    name = name,
                    streamUrl = line,
                    group = attrs["group-title"].orEmpty().ifBlank { "Outros" },
                    tvgId = attrs["tvg-id"].orEmpty(),
                    logoUrl = attrs["tvg-logo"].orEmpty()
                )
                // Clearing means a second URL line after one #EXTINF is skipped rather than
                // reusing its attributes.
                pendingInfo = null
            }
        }
        // Drop duplicates with the same name and stream, then renumber
        return out.distinctBy { it.name + "|" + it.streamUrl }.mapIndexed { i, c -> c.copy(number = i + 1) }
    }

    private fun buildId(tvgId: String, name: String, url: String): String =
        "$tvgId|$name|$url".hashCode().toString()
}
