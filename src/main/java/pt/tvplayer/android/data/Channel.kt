/*
 * Immutable channel record; M3uParser fills id, number, name, stream, group, tvg-id and logo,
 * leaving streamId and archive defaults.
 */
package pt.tvplayer.android.data

data class Channel(
    val id: String,
    val number: Int,
    val name: String,
    val streamUrl: String,
    val group: String = "Outros",
    val tvgId: String = "",
    val logoUrl: String = "",
    val streamId: Int = -1,
    val catchupEnabled: Boolean = false,
    val archiveDays: Int = 0
)
