/*
 * Fetches the series-category and series texts in parallel on the IO dispatcher, returning
 * categories first, which is the order parseSeriesPayload reads.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.loadSeriesPayload(base: String, model: TVPlayerViewModel): Pair<String, String> {
    val catsDeferred = async(Dispatchers.IO) { loadSeriesCategoriesText(base, model) }
    val seriesDeferred = async(Dispatchers.IO) { loadSeriesText(base, model) }
    return catsDeferred.await() to seriesDeferred.await()
}
