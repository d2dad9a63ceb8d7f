package pt.tvplayer.android.ui

/**
 * Extension on [TVPlayerViewModel].
 *
 * Applies the programming state derived from a cached XMLTV document.
 */
suspend fun TVPlayerViewModel.applyCachedProgramming(cachedXml: String) {
    // No empty-string check here, so an empty cache reaches applyProgrammingXml unchanged.
    applyProgrammingXml(cachedXml)
}
