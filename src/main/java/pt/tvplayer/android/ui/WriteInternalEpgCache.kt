package pt.tvplayer.android.ui

import java.io.File

/**
 * Write [freshXml] to [cacheFile], replacing any previous content.
 * Failures are returned in the [Result] instead of being thrown.
 */
suspend fun writeInternalEpgCache(cacheFile: File, freshXml: String): Result<Unit> = runCatching {
    // writeText truncates first, so old content is replaced rather than merged.
    cacheFile.writeText(freshXml, Charsets.UTF_8)
    Unit
}
