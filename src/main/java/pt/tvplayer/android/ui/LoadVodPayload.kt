/*
 * Runs the category and stream requests concurrently on IO and pairs their texts, categories
 * first; within coroutineScope, one failure cancels the other.
 */
package pt.tvplayer.android.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun loadVodPayload(base: String, model: TVPlayerViewModel): Pair<String, String> = coroutineScope {
    val catsDeferred = async(Dispatchers.IO) { fetchVodCategories(base, model) }
    val streamsDeferred = async(Dispatchers.IO) { fetchVodStreams(base, model) }
    catsDeferred.await() to streamsDeferred.await()
}
