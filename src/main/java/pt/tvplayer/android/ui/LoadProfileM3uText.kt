package pt.tvplayer.android.ui

import pt.tvplayer.android.data.LocalRepository
import pt.tvplayer.android.network.TextLoader

/** Descarrega o texto bruto do M3U a partir do URL guardado. */
internal fun loadM3uText(profile: LocalRepository.M3uProfile): String =
    TextLoader.load(profile.url)
