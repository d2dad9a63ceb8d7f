package pt.tvplayer.android.ui

import java.io.File

/**
 * Reads the on-disk internal XMLTV cache. Returns an empty string when no cache file exists
 * or it cannot be read.
 */
internal suspend fun readInternalEpgCache(cacheFile: File): String {
    if (!cacheFile.exists()) return ""
    // Missing and unreadable files both yield "", so callers cannot distinguish them.
    return runCatching { cacheFile.readText(Charsets.UTF_8) }.getOrDefault("")
}
