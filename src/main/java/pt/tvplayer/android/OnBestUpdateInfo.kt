/*
 * Update metadata parsed from the remote manifest, one newer release.
 */
package pt.tvplayer.android

data class OnBestUpdateInfo(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val mandatory: Boolean,
    val notes: String,
)
