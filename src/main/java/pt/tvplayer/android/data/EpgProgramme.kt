/*
 * One guide entry bounded by start and stop times in milliseconds; a null hasArchive leaves
 * archive availability unstated.
 */
package pt.tvplayer.android.data

data class EpgProgramme(
    val channelId: String,
    val title: String,
    val startMillis: Long,
    val stopMillis: Long,
    val description: String = "",
    val channelName: String = "",
    val catchupStartRaw: String = "",
    val hasArchive: Boolean? = null
)
