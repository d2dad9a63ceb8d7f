/*
 * Immutable login outcome: ok flags success, and the other fields default to empty strings.
 */
package pt.tvplayer.android.network

data class AuthResult(
    val ok: Boolean,
    val baseUrl: String = "",
    val streamBaseUrl: String = "",
    val serverTimeZone: String = "",
    val username: String = "",
    val password: String = "",
    val playlistUrl: String = "",
    val status: String = "",
    val expiryTimestamp: Long? = null,
)
