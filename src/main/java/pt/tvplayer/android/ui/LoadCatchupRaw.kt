package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

/**
 * Descarrega o EPG do canal para programacao arquivada.
 */
internal fun loadCatchupRaw(
    base: String,
    vm: TVPlayerViewModel,
    channel: Channel
): String = TextLoader.load(
    XtreamAuth.channelEpgUrl(
        base,
        vm.sessionUsername,
        vm.sessionPassword,
        channel.streamId
    )
)
