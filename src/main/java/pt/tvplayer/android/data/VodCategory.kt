package pt.tvplayer.android.data

/**
 * A movie category of the Xtream server: its category_id and display name.
 */
data class VodCategory(
    val id: String,
    val name: String
)
