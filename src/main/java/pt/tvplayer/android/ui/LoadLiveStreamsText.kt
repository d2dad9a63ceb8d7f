/*
 * Passes base, session credentials and the get_live_streams string to XtreamAuth.apiUrl, and
 * TextLoader returns the response text unparsed.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

internal suspend fun TVPlayerViewModel.loadLiveStreamsText(base: String): String =
    TextLoader.load(
        XtreamAuth.apiUrl(
            base,
            sessionUsername,
            sessionPassword,
            "get_live_streams",
        ),
    )
