package pt.tvplayer.android.ui

import java.io.File

/**
 * Writes the M3U [text] to the on-disk internal cache file.
 * Failures are returned in the [Result] instead of being thrown.
 */
internal suspend fun writeInternalM3uCache(cacheFile: File, text: String): Result<Unit> = runCatching {
    // Writing empty text leaves a file that reads back like a missing one.
    cacheFile.writeText(text, Charsets.UTF_8)
    Unit
}
