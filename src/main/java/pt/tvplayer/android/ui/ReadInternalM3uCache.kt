package pt.tvplayer.android.ui

import java.io.File

/**
 * Returns the on-disk internal M3U cache content, or empty when the file is absent.
 */
internal suspend fun readInternalM3uCache(cacheFile: File): String {
    // Unlike the EPG reader, a read failure here throws instead of returning "".
    return if (cacheFile.exists()) cacheFile.readText(Charsets.UTF_8) else ""
}
