package pt.tvplayer.android.ui

/**
 * Aplica o XMLTV em cache a programacao.
 */
internal fun applyAuthorizedCachedXml(vm: TVPlayerViewModel, cachedXml: String) {
    // Passes the cached XMLTV text to the view model unchanged, with no parsing here.
    vm.applyProgrammingXml(cachedXml)
}
