/*
 * Fetches the live category and live stream texts concurrently on the IO dispatcher and returns
 * them as a pair, categories first.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

suspend fun CoroutineScope.loadLivePayload(base: String, model: TVPlayerViewModel): Pair<String, String> {
    val catsDeferred = async(Dispatchers.IO) { model.loadLiveCategoriesText(base) }
    val streamsDeferred = async(Dispatchers.IO) { model.loadLiveStreamsText(base) }
    // Both requests start before either await, so they overlap, and an exception from either
    // surfaces here.
    return catsDeferred.await() to streamsDeferred.await()
}
