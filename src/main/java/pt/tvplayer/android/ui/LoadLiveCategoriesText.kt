/*
 * Builds a URL with XtreamAuth.apiUrl from base, session username, password and the
 * get_live_categories string, then returns the loaded text unparsed.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

internal suspend fun TVPlayerViewModel.loadLiveCategoriesText(base: String): String =
    TextLoader.load(
        XtreamAuth.apiUrl(
            base,
            sessionUsername,
            sessionPassword,
            "get_live_categories",
        ),
    )
