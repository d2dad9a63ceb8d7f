/*
 * Holds the descriptive text, duration and backdrop and poster URLs for one video; every field is
 * a string with a default, so callers may pass any subset by name.
 */
package pt.tvplayer.android.data

data class VodDetails(
  val name: String = "",
  val plot: String = "",
  val genre: String = "",
  val duration: String = "",
  val releaseDate: String = "",
  val rating: String = "",
  val director: String = "",
  val cast: String = "",
  val backdropUrl: String = "",
  val posterUrl: String = ""
)
