package pt.tvplayer.android.data

/**
 * A series category of the Xtream server: its category_id and display name.
 */
data class SeriesCategory(
    val id: String,
    val name: String
)
