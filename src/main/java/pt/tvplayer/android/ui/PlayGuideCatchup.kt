/*
 * Chooses which archived programme to play when the guide asks for catch-up, then opens the
 * catch-up player. The archive listing is fetched on the IO dispatcher and parsed on the Default
 * dispatcher, with a second identical attempt when the first yields nothing. Matching prefers the
 * nearest start time, then a loose title match, then the guide programme itself. The choice is
 * stored in selectedCatchupProgramme, with Screen.GUIDE as the return screen, before navigating.
 */
package pt.tvplayer.android.ui

import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.data.Screen

internal suspend fun TVPlayerViewModel.playGuideCatchup(guideProg: EpgProgramme, base: String, channel: Channel) {
  // An archived programme only counts as the guide one if it starts within 10 minutes of it
  val maxDiff = 10 * 60 * 1000L
  var all: List<EpgProgramme> = emptyList()

  // Any failure except cancellation is swallowed, leaving the list empty; rethrowing
  // CancellationException keeps coroutine cancellation working.
  try {
    val catchupJson = withContext(Dispatchers.IO) {
      loadCatchupRaw(base, this@playGuideCatchup, channel)
    }
    all = withContext(Dispatchers.Default) {
      parseCatchupEpg(catchupJson, channel)
    }
  } catch (e: Throwable) {
    if (e is CancellationException) throw e
  }

  // Second lookup only when the first one produced nothing
  if (all.isEmpty()) {
    try {
      val catchupJson = withContext(Dispatchers.IO) {
        loadCatchupRaw(base, this@playGuideCatchup, channel)
      }
      all = withContext(Dispatchers.Default) {
        parseCatchupEpg(catchupJson, channel)
      }
    } catch (e: Throwable) {
      if (e is CancellationException) throw e
    }
  }

  // For example, with the guide at 20:00, an entry at 20:07 is 420000 ms away and is kept, while
  // one at 20:12 is 720000 ms away and gets dropped.
  var target = all.minByOrNull { abs(it.startMillis - guideProg.startMillis) }
  if (target != null && abs(target.startMillis - guideProg.startMillis) > maxDiff) {
    target = null
  }
  // Lowercases, collapses whitespace runs to one space and trims, so "  News  At 9 " becomes "news
  // at 9"; a blank title on either side never matches.
  val guideTitleNorm = guideProg.title.lowercase(Locale.getDefault()).replace(Regex("\\s+"), " ").trim()
  val byTitle = all.firstOrNull { programme ->
    val t = programme.title.lowercase(Locale.getDefault()).replace(Regex("\\s+"), " ").trim()
    t.isNotBlank() && guideTitleNorm.isNotBlank() && (t == guideTitleNorm || t.contains(guideTitleNorm) || guideTitleNorm.contains(t))
  }
  // Falls back to the guide programme itself when the list is empty or nothing matches.
  val resolvedArchive = target ?: byTitle ?: guideProg
  selectedCatchupProgramme = resolvedArchive
  catchupPlayerReturnScreen = Screen.GUIDE
  message = null
  go(Screen.CATCHUP_PLAYER)
}
