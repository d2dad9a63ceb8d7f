/*
 * Requests direct Xtream EPG for the pending channels in batches, suspending between batches so
 * the requests are spread out rather than all fired at once.
 */
package pt.tvplayer.android.ui

import kotlin.collections.chunked
import kotlin.ranges.coerceIn
import kotlinx.coroutines.delay
import pt.tvplayer.android.data.Channel

suspend fun TVPlayerViewModel.warmDirectEpgProgressively(
    pending: List<Channel>,
    batchSize: Int,
    pauseMs: Long
) {
    // The requested size is clamped to 2..10, so 25 becomes 10 and 0 or 1 becomes 2.
    val chunkSize = batchSize.coerceIn(2, 10)
    val batches = pending.chunked(chunkSize)

    // With 7 channels and size 3, pauses follow the first two batches (3 < 7, 6 < 7) but not the
    // third (9).
    batches.forEachIndexed { index, batch ->
        batch.forEach { channel ->
            requestDirectXtreamEpg(channel)
        }

        // Pause only between batches, not after the last one
        if ((index + 1) * chunkSize < pending.size) {
            delay(pauseMs)
        }
    }
}
