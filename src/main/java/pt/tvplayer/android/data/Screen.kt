/*
 * Names the app's screens, from login and browsing lists to four player screens.
 */
package pt.tvplayer.android.data

enum class Screen {
  LOGIN, HOME, LIVE, GUIDE, CATCHUP, CATCHUP_PROGRAMMES, VOD, VOD_DETAILS, SERIES, SERIES_EPISODES,
  FAVORITES, RECENTS, SEARCH, SETTINGS, PLAYER, CATCHUP_PLAYER, VOD_PLAYER, SERIES_PLAYER
}
