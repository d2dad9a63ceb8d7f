/*
 * Fetches both VOD responses, then parses them into categories and items, wrapping the whole chain
 * so any thrown error yields null.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pt.tvplayer.android.data.VodCategory
import pt.tvplayer.android.data.VodItem

// Null when fetching or parsing fails.
suspend fun loadVodLibrary(base: String, model: TVPlayerViewModel): Pair<List<VodCategory>, List<VodItem>>? =
    runCatching {
        val payload = loadVodPayload(base, model)
        // Parsing is CPU work, so it runs off the caller's dispatcher.
        withContext(Dispatchers.Default) {
            parseVodPayload(payload)
        }
    }.getOrNull()
