/*
 * Fetches both series texts concurrently, then parses them on the Default dispatcher into
 * categories and series items.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import pt.tvplayer.android.data.SeriesCategory
import pt.tvplayer.android.data.SeriesItem

// Yields null when loading or parsing the series library fails.
suspend fun CoroutineScope.loadSeriesLibrary(
    base: String,
    model: TVPlayerViewModel,
): Pair<List<SeriesCategory>, List<SeriesItem>>? =
    runCatching {
        // The inner scope makes a failed fetch throw here, where runCatching catches it, instead
        // of failing the caller's scope.
        val pair = coroutineScope { loadSeriesPayload(base, model) }
        withContext(Dispatchers.Default) { parseSeriesPayload(pair) }
    }.getOrNull()
