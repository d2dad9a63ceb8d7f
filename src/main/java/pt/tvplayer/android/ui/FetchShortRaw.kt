package pt.tvplayer.android.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pt.tvplayer.android.data.Channel

// On failure, returns an "__ERROR__:<type>:<message>" marker instead of throwing.
internal suspend fun fetchShortRaw(base: String, model: TVPlayerViewModel, channel: Channel) =
    runCatching { withContext(Dispatchers.IO) { loadShortEpg(base, model, channel) } }
        .getOrElse { "__ERROR__:${it.javaClass.simpleName}:${it.message.orEmpty()}" }
