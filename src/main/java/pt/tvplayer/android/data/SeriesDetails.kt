/*
 * Holds the descriptive text and image URLs for one series; every field is a string with a
 * default, so callers may pass any subset by name.
 */
package pt.tvplayer.android.data

data class SeriesDetails(
  val name: String = "",
  val plot: String = "",
  val genre: String = "",
  val releaseDate: String = "",
  val rating: String = "",
  val director: String = "",
  val cast: String = "",
  val backdropUrl: String = "",
  val coverUrl: String = ""
)
