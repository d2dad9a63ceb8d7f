package pt.tvplayer.android.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pt.tvplayer.android.data.Channel

// Loads the channel's EPG on the IO dispatcher; any failure yields null.
suspend fun fetchFullDirectEpgRaw(
    base: String,
    viewModel: TVPlayerViewModel,
    channel: Channel
): String? = runCatching {
    // Null covers any thrown error, while an empty response still returns an empty string.
    withContext(Dispatchers.IO) {
        loadChannelEpg(base, viewModel, channel)
    }
}.getOrNull()
