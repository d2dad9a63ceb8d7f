/*
 * Immutable record of one on-demand video; only id and name are required.
 */
package pt.tvplayer.android.data

data class VodItem(
    val id: Int,
    val name: String,
    val streamIcon: String = "",
    val categoryId: String = "",
    val containerExtension: String = "mp4",
    val rating: String = "",
    val added: String = "",
    val plot: String = "",
    val genre: String = "",
    val releaseDate: String = "",
    val duration: String = "",
    val director: String = "",
    val cast: String = "",
)
