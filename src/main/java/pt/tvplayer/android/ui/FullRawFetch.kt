package pt.tvplayer.android.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pt.tvplayer.android.data.Channel

/**
 * Fetch do JSON completo Xtream em dispatcher IO.
 * Os erros são devolvidos como "__ERROR__:tipo:msg".
 */
internal class FullRawFetch(
    private val base: String,
    private val model: TVPlayerViewModel,
    private val channel: Channel,
) {
    /** Fetch do EPG completo na rede, em `Dispatchers.IO`; erros devolvidos como "__ERROR__:tipo:msg". */
    suspend operator fun invoke(): String =
        runCatching {
            // Failures become a string, not null, keeping class and message: an IOException "x"
            // yields "__ERROR__:IOException:x". A null message leaves the last field empty.
            withContext(Dispatchers.IO) {
                FullEpgLoad(
                    base = base,
                    model = model,
                    channel = channel,
                ).invoke()
            }
        }.getOrElse { e ->
            "__ERROR__:${e.javaClass.simpleName}:${e.message.orEmpty()}"
        }
}
