/*
 * Summarises one series for listings; only id and name must be given, the rest have defaults.
 */
package pt.tvplayer.android.data

data class SeriesItem(
  val id: Int,
  val name: String,
  val cover: String = "",
  val categoryId: String = "",
  val rating: String = "",
  val plot: String = ""
)
