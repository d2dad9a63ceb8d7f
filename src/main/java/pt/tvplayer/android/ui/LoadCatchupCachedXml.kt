package pt.tvplayer.android.ui

/** Carrega o XMLTV em cache do utilizador da sessao para o catchup. */
internal fun loadCatchupCachedXml(vm: TVPlayerViewModel): String =
    vm.repo.loadUserCachedEpg(vm.sessionUsername)
