/*
 * Looks for a newer release in a remote JSON manifest and, if one exists, downloads its APK and
 * opens the package installer. check runs on the IO dispatcher. It returns an OnBestUpdateInfo
 * only when the remote version code is higher than the installed one and an APK URL is present.
 * Callers pass that result to startDownload, which needs install-from-unknown-sources permission
 * on Android 8 and later. startDownload queues the file with DownloadManager, then a background
 * thread polls its status until it ends.
 */
package pt.tvplayer.android

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object OnBestUpdateManager {
    // The update URL is a setting (R.string.update_url), so a build can point it at its own server.

    @Suppress("DEPRECATION")
    suspend fun check(context: Context): OnBestUpdateInfo? = withContext(Dispatchers.IO) {
        // Any network, JSON or package lookup exception becomes null through getOrNull, so callers
        // see a failed check the same way as no update.
        runCatching {
            val conn = URL(context.getString(R.string.update_url)).openConnection() as HttpURLConnection
            conn.connectTimeout = 7000
            conn.readTimeout = 7000
            conn.useCaches = false; conn.setRequestProperty("Cache-Control", "no-cache")
            val json = conn.inputStream.bufferedReader().use { it.readText() }
            val obj = JSONObject(json)
            // A missing versionCode defaults to 0, which never exceeds a non-negative installed
            // code, so the check returns null.
            val remoteVersion = obj.optInt("versionCode", 0)
            // longVersionCode exists only from API 28, and toInt keeps its low 32 bits so it can
            // be compared as an Int.
            val currentVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
            else
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode
            val apkUrl = obj.optString("apkUrl", "").trim()
            // For example, remote 42 against installed 41 continues, while 41 against 41 returns
            // null.
            if (remoteVersion <= currentVersion || apkUrl.isBlank()) return@runCatching null
            OnBestUpdateInfo(
                versionCode = remoteVersion,
                versionName = obj.optString("versionName", remoteVersion.toString()),
                apkUrl = apkUrl,
                mandatory = obj.optBoolean("mandatory", false),
                notes = obj.optString("notes", ""),
            )
        }.getOrNull()
    }

    fun startDownload(activity: Activity, info: OnBestUpdateInfo) {
        // Without install permission this call only opens the settings screen and downloads
        // nothing, so it must be called again after the user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.packageManager.canRequestPackageInstalls()) {
            activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}")))
            return
        }
        val request = DownloadManager.Request(Uri.parse(info.apkUrl))
            .setTitle("OnBest ${info.versionName}")
            .setDescription("A descarregar atualização...")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setMimeType("application/vnd.android.package-archive")
            .setDestinationInExternalFilesDir(activity, "updates", "OnBest-${info.versionName}.apk")
        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val id = dm.enqueue(request)
        // Poll the download until it finishes, then launch the installer
        Thread {
            while (true) {
                // An empty cursor means the download record is gone, so polling stops.
                val done = dm.query(DownloadManager.Query().setFilterById(id)).use { cur ->
                    if (!cur.moveToFirst()) true else {
                        val status = cur.getInt(cur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                        when (status) {
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                // With no file URI the polling stops and the installer is not
                                // started.
                                val uri = dm.getUriForDownloadedFile(id) ?: return@use true
                                // The installer is started on the UI thread because this loop runs
                                // on a plain thread, and the read grant lets it open the
                                // downloaded content URI.
                                activity.runOnUiThread {
                                    activity.startActivity(Intent(Intent.ACTION_VIEW)
                                        .setDataAndType(uri, "application/vnd.android.package-archive")
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                                }
                                true
                            }
                            // A failed download ends polling without notice, while pending,
                            // running or paused states keep it going.
                            DownloadManager.STATUS_FAILED -> true
                            else -> false
                        }
                    }
                }
                if (done) break
                Thread.sleep(800)
            }
        }.start()
    }
}
