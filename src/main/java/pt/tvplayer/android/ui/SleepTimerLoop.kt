package pt.tvplayer.android.ui

import android.os.SystemClock
import kotlinx.coroutines.delay

private const val SEC_MS = 1000L

/**
 * Cronómetro Sleep Timer em segundos. Ao atingir 0, liga [sleepTimerExpired].
 */
internal class SleepTimerLoop(
    private val deadline: Long,
    private val model: TVPlayerViewModel,
) {
    /** Ciclo do cronómetro: actualiza os segundos restantes, o aviso dos últimos 2 min e marca expirado ao chegar a 0. */
    suspend fun run() {
        while (true) {
            // Rounds up: 1001 ms left gives 2 s and 1 ms gives 1, so 0 appears only at or past the
            // deadline.
            val secsLeft = ((deadline - SystemClock.elapsedRealtime()) + SEC_MS - 1L) / SEC_MS
            model.sleepTimerRemainingSeconds = secsLeft.coerceAtLeast(0L)
            model.showSleepTimerWarning = secsLeft in 1..120
            // Returns right after setting the expired flag, so expiry is signalled once per loop.
            if (secsLeft <= 0L) {
                model.showSleepTimerWarning = false
                model.sleepTimerExpired = true
                return
            }
            delay(SEC_MS)
        }
    }
}
