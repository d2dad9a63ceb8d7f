package pt.tvplayer.android.ui

import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.network.AuthResult
import pt.tvplayer.android.network.XtreamContent

/** Parses live channels from the Xtream live-streams payload. */
internal suspend fun parseLiveChannels(
    liveJson: String,
    liveCats: Map<String, String>,
    auth: AuthResult,
    user: String,
    pass: String,
): List<Channel> = XtreamContent.parseLiveStreams(
    liveJson,
    liveCats,
    auth.streamBaseUrl.ifBlank { auth.baseUrl },
    user,
    pass,
)
