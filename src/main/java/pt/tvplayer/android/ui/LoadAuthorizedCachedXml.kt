package pt.tvplayer.android.ui

/** Carrega a copia local do XMLTV para o utilizador da sessao. */
internal fun loadAuthorizedCachedXml(vm: TVPlayerViewModel): String =
    vm.repo.loadUserCachedEpg(vm.sessionUsername)
