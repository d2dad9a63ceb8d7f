/*
 * Draws one row of a series episode list for a lazy list. Each call looks up the episode at the
 * given index and reads from the view model whether it is watched and how far it has been played.
 * It then renders a clickable row that reacts to focus and starts playback through the view model.
 * Those two reads decide whether the row ends in a progress bar with a percentage or in a
 * watched/unwatched label.
 */
package pt.tvplayer.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pt.tvplayer.android.data.EpisodeItem

/**
 * Implements the composable item-content function type, so an instance can be handed straight to a
 * lazy list as its per-index content; the scope argument is not used.
 */
class SeriesEpisodesItemContent(
    private val items: List<Any>,
    private val viewModel: TVPlayerViewModel
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every index rendered must hold an EpisodeItem, since this unchecked cast throws a
        // ClassCastException for any other element type.
        val episode = items[index] as EpisodeItem
                                    // Focus flag kept per row across recompositions; it drives the
                                    // background, border and title colours.
                                    val isFocused = remember { mutableStateOf(false) }
                                    val isWatched = viewModel.isEpisodeWatched(episode.id)
                                    // Used as a whole-number percentage: it is divided by 100 for
                                    // the bar and printed with a percent sign.
                                    val progress = viewModel.episodeProgressPercent(episode.id)
                                    // Modifier order matters: onFocusChanged sits before focusable
                                    // so it sees that node's focus, and background and border come
                                    // before padding so they cover the whole 64dp row rather than
                                    // the padded inner area.
                                    Row(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .height(64.dp)
                                            .onFocusChanged { isFocused.value = it.isFocused }
                                            .background(if (isFocused.value) Color(0xFF443016) else Color(0xD914191D), RoundedCornerShape(8.dp))
                                            .border(if (isFocused.value) 2.dp else 1.dp, if (isFocused.value) NetsatOrange else Color(0xFF28313F), RoundedCornerShape(8.dp))
                                            .clickable(onClick = { viewModel.playEpisode(episode) })
                                            .focusable()
                                            .padding(horizontal = 14.dp),
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // A 34dp box with 17dp corners, half its size, gives a
                                        // circle, filled with the accent colour once the episode
                                        // is watched.
                                        Box(
                                            modifier = Modifier
                                                .size(34.dp)
                                                .background(if (isWatched) NetsatOrange else Color(0xFF20262D), RoundedCornerShape(17.dp)),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(20.dp), tint = if (isWatched) Color.Black else Color.White)
                                        }
                                        Spacer(modifier = Modifier.width(10.dp))
                                        // Weight 1 lets the title take whatever width remains
                                        // after the fixed-width parts, and long titles are cut to
                                        // one line with an ellipsis.
                                        Text("${episode.episodeNumber}. ${episode.title}", modifier = Modifier.weight(1f), color = if (isFocused.value) NetsatOrange else Color.White, fontSize = 15.sp, overflow = TextOverflow.Ellipsis, maxLines = 1)
                                        // Shows the bar only for unwatched episodes already
                                        // started: progress 40 shows a 0.4 bar and "40%", while a
                                        // watched episode or progress 0 takes the label branch.
                                        if (!isWatched && progress > 0) {
                                            Spacer(modifier = Modifier.width(12.dp))
                                            LinearProgressIndicator(
                                                progress = { progress / 100f },
                                                modifier = Modifier.width(150.dp).height(5.dp),
                                                color = NetsatOrange,
                                                trackColor = Color(0xFF303942)
                                            )
                                            Spacer(modifier = Modifier.width(7.dp))
                                            Text("${progress}%", modifier = Modifier.width(34.dp), color = NetsatOrange, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                                        } else {
                                            Spacer(modifier = Modifier.width(12.dp))
                                            // A fixed 82dp width gives both labels the same slot;
                                            // the watched one is bold and accent-coloured, the
                                            // other grey.
                                            Text(if (isWatched) "✓ VISTO" else "NÃO VISTO", modifier = Modifier.width(82.dp), color = if (isWatched) NetsatOrange else Color.Gray, fontSize = 10.sp, fontWeight = if (isWatched) FontWeight.Bold else FontWeight.Normal)
                                        }
                                    }
    }
}
