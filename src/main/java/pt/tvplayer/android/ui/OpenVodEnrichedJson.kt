/*
 * Fetches the raw VOD info JSON for an item using the session credentials held by the view model.
 */
package pt.tvplayer.android.ui

import pt.tvplayer.android.data.VodItem
import pt.tvplayer.android.network.TextLoader
import pt.tvplayer.android.network.XtreamAuth

internal suspend fun loadVodInfoJson(base: String, model: TVPlayerViewModel, item: VodItem): String =
    TextLoader.load(XtreamAuth.vodInfoUrl(base, model.sessionUsername, model.sessionPassword, item.id))
