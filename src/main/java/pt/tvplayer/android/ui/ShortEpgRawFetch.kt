package pt.tvplayer.android.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pt.tvplayer.android.data.Channel

/** EPG curto Xtream em dispatcher IO. */
private class ShortEpgRawFetch(
    private val base: String,
    private val model: TVPlayerViewModel,
    private val channel: Channel,
) {
    /** Fetch do EPG curto na rede, em `Dispatchers.IO` (null em falha). */
    suspend operator fun invoke(): String? =
        runCatching {
            // Network I/O leaves the caller's dispatcher; any throw, including while building the
            // URL, becomes null, so failure types are lost.
            withContext(Dispatchers.IO) {
                ShortEpgLoad(
                    base = base,
                    model = model,
                    channel = channel,
                ).invoke()
            }
        }.getOrNull()
}
