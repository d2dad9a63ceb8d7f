package pt.tvplayer.android.ui

import pt.tvplayer.android.network.TextLoader

// Extrai o carregamento do XMLTV do servidor.
class ServerEpgXmlLoad(private val url: String) {
    /**
     * The URL is fixed at construction; every call fetches it again.
     */
    suspend operator fun invoke() = TextLoader.load(url)
}
