/*
 * Holds a playlist's display name plus its M3U and EPG source URLs.
 */
package pt.tvplayer.android.data

data class PlaylistConfig(
  val name: String = "Minha lista",
  val m3uUrl: String = "",
  val epgUrl: String = ""
)
