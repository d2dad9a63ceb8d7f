package pt.tvplayer.android.ui

/** Lê o XML cacheado do utilizador do cache. */
private class CachedXmlLoader(
    private val model: TVPlayerViewModel,
) {
    /** Lê o XML EPG cacheado do utilizador. */
    suspend operator fun invoke(): String? = model.repo.loadUserCachedEpg(model.sessionUsername)
}
