/*
 * Shows the movie and series screens: category pickers with poster grids, the movie details page,
 * the episode list and two ExoPlayer players that share one frame with overlays and controls.
 * Every screen reads its data from TVPlayerViewModel and writes back the selection, saved grid
 * position or navigation target, so the view model holds the state the screens share. Each player
 * screen wraps its player in key() on the item id, so a new movie or episode starts with a fresh
 * player and fresh state. The player loads candidates[candidateIndex], and the attempt counter
 * makes a retry reload even when the index stays the same. Listeners and the player are attached
 * in DisposableEffects and handed to the *Disposable helpers when they leave composition.
 */
package pt.tvplayer.android.ui

import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import pt.tvplayer.android.data.EpisodeItem
import pt.tvplayer.android.data.Screen
import pt.tvplayer.android.data.VodDetails
import pt.tvplayer.android.data.VodItem

// ---------------------------------------------------------------- Movies

@Composable
internal fun VodScreen(vm: TVPlayerViewModel) {
    // The favorites pseudo-category always comes first, so entries is never empty. The first value
    // of each pair is the id that is compared with the selection and stored in the view model.
    val entries = listOf(TVPlayerViewModel.FAVORITES_CATEGORY to "★ Favoritos") + vm.vodCategories.map { it.id to it.name }
    val selected = vm.selectedVodCategory
    // Recomputed on every composition from the current selection, so changing the category swaps
    // the grid contents.
    val items = vm.vodOfCategory(selected)
    // The saved index and offset are used only when the state is first created, so coming back to
    // this screen restores the earlier scroll.
    val gridState = rememberLazyGridState(vm.vodGridIndex, vm.vodGridOffset)
    // Records which category the grid was last scrolled for. It starts equal to selected, so the
    // restored position survives the first composition.
    var shownCategory by remember { mutableStateOf(selected) }
    // Keyed on gridState, so one collector runs for the life of this state and gets a new pair
    // whenever the first visible index or its offset changes.
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
            .collect(VodGridPositionCollector(vm))
    }
    // Runs on the first composition and on every change of category. The comparison lets the first
    // run pass without scrolling, so a restored position such as index 40 is kept; only a real
    // switch of category jumps back to the top.
    LaunchedEffect(selected) {
        if (shownCategory != selected) {
            shownCategory = selected
            gridState.scrollToItem(0)
        }
    }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader("FILMES", vm::back)
        // An empty vodItems means no catalogue is loaded yet. A view model message, such as an
        // error, takes the place of the loading text.
        if (vm.vodItems.isEmpty()) {
            MediaNote(vm.message ?: "A carregar filmes…")
        } else {
            Row(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                // Writing the id into the view model recomposes with the new items and triggers
                // the scroll-to-top effect above. The 210 dp width is fixed, and the grid takes
                // what is left.
                VodCategoryColumn(entries, selected, { vm.selectedVodCategory = it.first }, Modifier.width(210.dp))
                Spacer(Modifier.width(12.dp))
                if (items.isEmpty()) {
                    // Separates an empty favorites list from an ordinary category that has no
                    // movies.
                    MediaNote(if (selected == TVPlayerViewModel.FAVORITES_CATEGORY) "Ainda não tem filmes favoritos." else "Sem filmes nesta categoria.")
                } else {
                    // Built once per composition and called with each cell's index.
                    val content = VodScreenGridItemContent(items, vm)
                    // Five fixed columns. Weight 1f gives the grid the row width left after the
                    // category column and the 12 dp spacer.
                    LazyVerticalGrid(columns = GridCells.Fixed(5), state = gridState, modifier = Modifier.weight(1f)) {
                        // Items are addressed by index. Key, span and content type each pair a
                        // per-item lambda with the items list, and the span lambda gives every
                        // cell one column.
                        items(
                            items.size,
                            key = VodGridKeyFunction({ it.id }, items),
                            span = VodGridSpanFunction({ GridItemSpan(1) }, items),
                            contentType = VodScreenContentTypeLambda(VodGridContentTypeFunction, items)
                        ) { index -> content.invoke(this, index) }
                    }
                }
            }
        }
    }
}

/** The movie categories down the left side; the selected one takes the focus first. */
@Composable
private fun VodCategoryColumn(
    entries: List<Pair<String, String>>,
    selected: String,
    onSelected: (Pair<String, String>) -> Unit,
    modifier: Modifier
) {
    // Shared by every category entry. VodCategoryColumnItem also receives selectedEntry and
    // decides which entry carries it.
    val focus = remember { FocusRequester() }
    // A selected id that is missing from entries falls back to the first entry, which is
    // favorites. first() cannot throw because favorites is always present.
    val selectedEntry = entries.firstOrNull { it.first == selected } ?: entries.first()
    // Starts the list scrolled to the selected entry so it can take focus without being off
    // screen.
    val listState = rememberLazyListState(entries.indexOf(selectedEntry).coerceAtLeast(0))
    // Keyed on Unit, so the focus request is made once when this column enters composition, not on
    // every change of category.
    LaunchedEffect(Unit) { focus.requestWhenAttached() }
    LazyColumn(modifier.fillMaxSize(), state = listState, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A new item-content object is created for each composed index. Its key comes from the
        // entry id.
        items(
            entries.size,
            key = VodCategoryItemKeyAt({ it.first }, entries),
            contentType = VodCategoryItemContentTypeAt(VodCategoryNullContentType, entries)
        ) { index -> VodCategoryColumnItem(entries, selected, selectedEntry, focus, onSelected)(this, index) }
    }
}

@Composable
internal fun VodDetailsScreen(vm: TVPlayerViewModel) {
    // Renders nothing when no movie is selected.
    val item = vm.selectedVod ?: return
    val details = vm.selectedVodDetails ?: VodDetails(name = item.name)
    val watched = vm.isVodWatched(item.id)
    val percent = vm.vodProgressPercent(item.id)
    val playFocus = remember { FocusRequester() }
    // Keyed on the movie id, so the play button gets focus again whenever a different movie is
    // shown.
    LaunchedEffect(item.id) { playFocus.requestWhenAttached() }
    Column(Modifier.fillMaxSize()) {
        // A blank name in the details falls back to the name from the list item.
        ScreenHeader(details.name.ifBlank { item.name }, vm::back)
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 24.dp)) {
            // Blank fields drop out before joining. For example, genre "Drama", empty date,
            // duration "1h50" and rating "7.2" give "Drama  ·  1h50  ·  ★ 7.2". A blank rating
            // becomes "" instead of "★ ".
            val facts = listOf(details.genre, details.releaseDate, details.duration, details.rating.takeIf { it.isNotBlank() }?.let { "★ $it" }.orEmpty())
                .filter { it.isNotBlank() }
                .joinToString("  ·  ")
            if (facts.isNotBlank()) Text(facts, color = NetsatWarm, fontSize = 14.sp)
            if (watched) Text("✓ VISTO", color = NetsatOrange, fontWeight = FontWeight.Bold, fontSize = 13.sp)
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Navigation alone starts playback: VodPlayerScreen reads the same vm.selectedVod.
                Button(
                    onClick = { vm.go(Screen.VOD_PLAYER) },
                    modifier = DpadFocusable.focusRequester(playFocus),
                    colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange)
                ) {
                    // Progress of 40 on an unwatched movie gives "CONTINUAR (40%)". A watched
                    // movie, or progress of 0, gives "VER FILME".
                    Text(if (percent > 0 && !watched) "CONTINUAR ($percent%)" else "VER FILME", color = Color.Black, fontWeight = FontWeight.Bold)
                }
                OutlinedButton(onClick = { vm.toggleVodFavorite(item) }, modifier = DpadFocusable) {
                    // The label reflects the id's membership in vm.vodFavorites at composition
                    // time.
                    Text(if (item.id in vm.vodFavorites) "★ FAVORITO" else "☆ FAVORITO", color = NetsatOrange, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(16.dp))
            // Plot, director and cast each appear only when non-blank, so partial details leave no
            // empty headings.
            if (details.plot.isNotBlank()) Text(details.plot, color = Color.White, fontSize = 15.sp)
            if (details.director.isNotBlank()) Text("Realização: ${details.director}", color = NetsatSoft, fontSize = 13.sp, modifier = Modifier.padding(top = 10.dp))
            if (details.cast.isNotBlank()) Text("Elenco: ${details.cast}", color = NetsatSoft, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
            Spacer(Modifier.height(24.dp))
        }
    }
}

@Composable
internal fun VodPlayerScreen(vm: TVPlayerViewModel) {
    // key() on the id throws away every remembered value in VodPlayer, the ExoPlayer included,
    // when the selected movie changes, and runs its disposers.
    val item = vm.selectedVod ?: return
    key(item.id) { VodPlayer(vm, item) }
}

@Composable
private fun VodPlayer(vm: TVPlayerViewModel, item: VodItem) {
    val context = LocalContext.current
    // Remembered with no key, so the URI list and resume position are read once for each movie.
    val candidates = remember { vm.vodCandidates(item) }
    val resumePosition = remember { vm.vodResumePosition(item.id) }
    // Created once per movie. The DisposableEffect below is the only place that hands it to
    // VodPlayerReleaseDisposable when leaving composition.
    val player = remember { ExoPlayer.Builder(context).build() }
    // The states below are shared between the listener, the effects and the frame. bufferingSince
    // is 0 when not buffering, and an empty message means there is no error.
    val playbackState = remember { mutableIntStateOf(Player.STATE_IDLE) }
    val bufferingSince = remember { mutableLongStateOf(0L) }
    val message = remember { mutableStateOf("") }
    val resumeApplied = remember { mutableStateOf(false) }
    val onBestControlsVisible = remember { mutableStateOf(false) }
    val onBestControlsGeneration = remember { mutableIntStateOf(0) }
    val movieEndedCountdownSeconds = remember { mutableIntStateOf(0) }
    val showMovieEndedDialog = remember { mutableStateOf(false) }
    val candidateIndex = remember { mutableIntStateOf(0) }
    val attempt = remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the release runs only when this VodPlayer leaves composition.
    DisposableEffect(Unit) { VodPlayerReleaseDisposable(player, vm, item) }
    DisposableEffect(player) {
        // The listener receives resumePosition, resumeApplied and the candidate states. Unlike
        // EpisodePlayer, this function has no separate effect that seeks to the resume position.
        val listener = VodPlayerListener(
            resumePosition, player, vm, item, playbackState, bufferingSince, message, resumeApplied,
            onBestControlsVisible, movieEndedCountdownSeconds, showMovieEndedDialog, candidates, candidateIndex
        )
        // Attached before the load effect below runs, so the first state changes of the player
        // reach the listener.
        player.addListener(listener)
        VodPlayerListenerDisposable(player, listener)
    }
    // Restarts whenever the candidate index or the attempt counter changes. A retry sets the index
    // to 0 and increments attempt, so the effect reloads even if the index was already 0.
    LaunchedEffect(candidateIndex.intValue, attempt.intValue) {
        player.setMediaItem(MediaItem.fromUri(candidates[candidateIndex.intValue]))
        player.prepare()
        player.playWhenReady = true
    }
    // Keyed on the dialog flag. Hiding the dialog cancels a running countdown.
    LaunchedEffect(showMovieEndedDialog.value) {
        if (!showMovieEndedDialog.value) return@LaunchedEffect
        // Counts down one second at a time. A value of 10 returns to the movie list after about 10
        // s, and a value of 0 returns at once.
        while (movieEndedCountdownSeconds.intValue > 0) {
            delay(1000)
            movieEndedCountdownSeconds.intValue -= 1
        }
        vm.go(Screen.VOD)
    }

    // The controls state is passed as mutable objects, so the frame and the controls read and
    // write the same values.
    MediaPlayerFrame(
        player = player,
        title = item.name,
        subtitle = "",
        controlsVisible = onBestControlsVisible,
        controlsGeneration = onBestControlsGeneration,
        buffering = bufferingSince.longValue > 0L,
        message = message.value,
        onRetry = {
            message.value = ""
            candidateIndex.intValue = 0
            attempt.intValue += 1
        }
    )

    // Dismissing the dialog and pressing its button both go to the movie list, and so does the
    // countdown when it ends.
    if (showMovieEndedDialog.value) {
        AlertDialog(
            onDismissRequest = { vm.go(Screen.VOD) },
            containerColor = Color(0xFF171A22),
            title = movieEndedTitle,
            text = { Text("A voltar aos filmes dentro de ${movieEndedCountdownSeconds.intValue} s.", color = Color.White) },
            confirmButton = {
                Button(onClick = { vm.go(Screen.VOD) }, modifier = DpadFocusable, colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange), content = backToMoviesLabel)
            }
        )
    }
}

// ---------------------------------------------------------------- Series

@Composable
internal fun SeriesScreen(vm: TVPlayerViewModel) {
    // Follows the same pattern as VodScreen, but the categories form a horizontal row and focus
    // goes to a grid card.
    val entries = listOf(TVPlayerViewModel.FAVORITES_CATEGORY to "★ Favoritos") + vm.seriesCategories.map { it.id to it.name }
    val selected = vm.selectedSeriesCategory
    val items = vm.seriesOfCategory(selected)
    // The saved series position is restored here and kept up to date by the collector below, as
    // for movies.
    val gridState = rememberLazyGridState(vm.seriesGridIndex, vm.seriesGridOffset)
    var shownCategory by remember { mutableStateOf(selected) }
    // Attached to whichever card sits at the first visible index when the grid is composed.
    val cardFocus = remember { FocusRequester() }
    LaunchedEffect(gridState) {
        snapshotFlow { gridState.firstVisibleItemIndex to gridState.firstVisibleItemScrollOffset }
            .collect(SeriesGridPositionCollector(vm))
    }
    LaunchedEffect(selected) {
        if (shownCategory != selected) {
            shownCategory = selected
            gridState.scrollToItem(0)
        }
    }
    // Keyed on whether the list is empty, so focus moves to a card when items first appear.
    // Switching between two non-empty categories does not repeat the request.
    LaunchedEffect(items.isNotEmpty()) {
        if (items.isNotEmpty()) cardFocus.requestWhenAttached()
    }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader("SÉRIES", vm::back)
        if (vm.seriesItems.isEmpty()) {
            MediaNote(vm.message ?: "A carregar séries…")
        } else {
            MediaCategoryRow(entries, selected) { vm.selectedSeriesCategory = it.first }
            Spacer(Modifier.height(8.dp))
            if (items.isEmpty()) {
                MediaNote(if (selected == TVPlayerViewModel.FAVORITES_CATEGORY) "Ainda não tem séries favoritas." else "Sem séries nesta categoria.")
            } else {
                val content = SeriesGridItemContent(items, vm)
                // Read during composition. After a restored scroll, for example to index 20, card
                // 20 takes focus rather than card 0, which is off screen.
                val focusIndex = gridState.firstVisibleItemIndex
                LazyVerticalGrid(columns = GridCells.Fixed(5), state = gridState, modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                    items(
                        items.size,
                        key = SeriesGridItemKeyAt({ it.id }, items),
                        span = SeriesGridItemSpanAt({ _, _ -> GridItemSpan(1) }, items),
                        contentType = SeriesGridItemContentTypeAt(SeriesGridNullContentType, items)
                    ) { index ->
                        if (index == focusIndex) {
                            // Inside the Box, this is the BoxScope, so the label passes the grid
                            // item scope on to content.
                            Box(Modifier.focusRequester(cardFocus)) { content(this@items, index) }
                        } else {
                            content(this, index)
                        }
                    }
                }
            }
        }
    }
}

/** The categories of movies or series in a row of buttons. */
@Suppress("UNCHECKED_CAST")
@Composable
private fun MediaCategoryRow(entries: List<Pair<String, String>>, selected: String, onSelected: (Pair<String, String>) -> Unit) {
    // An id that is not found gives -1, which is raised to 0 so the row starts at favorites.
    val selectedIndex = entries.indexOfFirst { it.first == selected }.coerceAtLeast(0)
    val rowState = rememberLazyListState(selectedIndex)
    LazyRow(
        state = rowState,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(horizontal = 12.dp)
    ) {
        // Key and content type are built from the entry id and a null content type for every
        // entry.
        items(
            entries.size,
            key = MediaCategoryKeyFunction({ it.first }, entries),
            contentType = MediaCategoryContentTypeFunction(MediaCategoryNullContentType, entries),
            itemContent = MediaCategoryRowItemContent(entries, selected, onSelected) as @Composable LazyItemScope.(Int) -> Unit
        )
    }
}

@Composable
internal fun SeriesEpisodesScreen(vm: TVPlayerViewModel) {
    // Both values may be null: series while nothing is selected, and details before they load.
    val series = vm.selectedSeries
    val details = vm.seriesDetails
    val backFocus = remember { FocusRequester() }
    val episodeFocus = remember { FocusRequester() }
    val hasEpisodes = vm.episodes.isNotEmpty()
    // Focuses the first episode when episodes exist, or else the back button. It runs again when
    // hasEpisodes flips, so loading the episodes moves focus from back to the list.
    LaunchedEffect(hasEpisodes) {
        if (hasEpisodes) episodeFocus.requestWhenAttached() else backFocus.requestWhenAttached()
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            OutlinedButton(onClick = vm::back, modifier = DpadFocusable.focusRequester(backFocus), content = seriesBackButtonContent)
            Spacer(Modifier.width(14.dp))
            // A blank details name becomes null, so the series name is used. An empty string is
            // used when neither is present.
            Text(
                details?.name?.ifBlank { null } ?: series?.name.orEmpty(),
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            // The favorite button appears only when a series is selected. The click reads
            // vm.selectedSeries at click time, not the captured value.
            if (series != null) {
                OutlinedButton(onClick = { vm.toggleSeriesFavorite(vm.selectedSeries!!) }, modifier = DpadFocusable) {
                    Text(if (series.id in vm.seriesFavorites) "★ FAVORITO" else "☆ FAVORITO", color = NetsatOrange, fontWeight = FontWeight.Bold)
                }
            }
        }
        if (details != null) {
            // Same joining as the movie facts, without a duration.
            val facts = listOf(details.genre, details.releaseDate, details.rating.takeIf { it.isNotBlank() }?.let { "★ $it" }.orEmpty())
                .filter { it.isNotBlank() }
                .joinToString("  ·  ")
            if (facts.isNotBlank()) Text(facts, color = NetsatWarm, fontSize = 14.sp, modifier = Modifier.padding(top = 8.dp))
            // Plot and cast are capped at 4 and 2 lines to leave room for the episode list.
            if (details.plot.isNotBlank()) Text(details.plot, color = Color.White, fontSize = 14.sp, maxLines = 4, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
            if (details.cast.isNotBlank()) Text("Elenco: ${details.cast}", color = NetsatSoft, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
        }
        Spacer(Modifier.height(12.dp))
        if (!hasEpisodes) {
            MediaNote(vm.message ?: "A carregar episódios…")
        } else {
            // Each season number becomes a pair such as ("2", "TEMPORADA 2"). The selection is
            // compared as a string and turned back into an Int on click.
            val seasons = vm.seasons().map { it.toString() to "TEMPORADA $it" }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // No key is given, so the season buttons are identified by their position.
                items(seasons.size) { index ->
                    val entry = seasons[index]
                    val isSelected = entry.first == vm.selectedSeason.toString()
                    OutlinedButton(
                        onClick = CategoryEntryClick({ vm.selectedSeason = it.toInt() }, entry),
                        modifier = DpadFocusable,
                        colors = ButtonDefaults.outlinedButtonColors(containerColor = if (isSelected) NetsatOrange else Color.Transparent)
                    ) { CategoryEntryLabel(entry)(this) }
                }
            }
            Spacer(Modifier.height(10.dp))
            // Recomputed on each composition, so choosing a season swaps the list at once.
            val seasonEpisodes = vm.episodes.filter { it.season == vm.selectedSeason }
            val content = SeriesEpisodesItemContent(seasonEpisodes, vm)
            LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Every row returns the same content type, so composed rows can be reused for any
                // episode.
                items(seasonEpisodes.size, contentType = SeriesEpisodesItemsContentType({ "episode" }, seasonEpisodes)) { index ->
                    if (index == 0) {
                        Box(Modifier.focusRequester(episodeFocus)) { content(this@items, index) }
                    } else {
                        content(this, index)
                    }
                }
            }
        }
    }
}

@Composable
internal fun SeriesPlayerScreen(vm: TVPlayerViewModel) {
    // Renders nothing without a current episode. key() on its id gives each episode a fresh
    // EpisodePlayer.
    val episode = vm.currentEpisode ?: return
    key(episode.id) { EpisodePlayer(vm, episode) }
}

@Composable
private fun EpisodePlayer(vm: TVPlayerViewModel, episode: EpisodeItem) {
    val context = LocalContext.current
    // Keyed on the episode as well, so the URI list, the resume position and the player follow the
    // episode even inside one key group.
    val candidates = remember(episode) { vm.episodeCandidates(episode) }
    val resumePosition = remember(episode) { vm.episodeResumePosition(episode.id) }
    val player = remember(episode) { ExoPlayer.Builder(context).build() }
    // These states have no episode key, but the key() in SeriesPlayerScreen resets them for each
    // episode.
    val playbackState = remember { mutableIntStateOf(Player.STATE_IDLE) }
    val bufferingSince = remember { mutableLongStateOf(0L) }
    val message = remember { mutableStateOf("") }
    val resumeApplied = remember { mutableStateOf(false) }
    val showNextEpisodeDialog = remember { mutableStateOf(false) }
    val candidateIndex = remember { mutableIntStateOf(0) }
    val attempt = remember { mutableIntStateOf(0) }
    val controlsVisible = remember { mutableStateOf(false) }
    val controlsGeneration = remember { mutableIntStateOf(0) }

    // Disposed when the episode changes or the player leaves composition, so each player is handed
    // to PlayerReleaseDisposable once.
    DisposableEffect(episode) { PlayerReleaseDisposable(player, vm, episode) }
    // The listener is removed through PlayerListenerDisposable before a new one is attached for
    // another player or episode.
    DisposableEffect(player, episode) {
        val listener = SeriesPlayerListener(
            player, vm, episode, playbackState, bufferingSince, message, showNextEpisodeDialog, candidates, candidateIndex
        )
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }
    // With no candidates, nothing is loaded and the message is shown. A retry runs this branch
    // again and shows the same message.
    LaunchedEffect(candidateIndex.intValue, attempt.intValue, episode) {
        if (candidates.isEmpty()) {
            message.value = "Não foi possível abrir este episódio neste servidor."
            return@LaunchedEffect
        }
        player.setMediaItem(MediaItem.fromUri(candidates[candidateIndex.intValue]))
        player.prepare()
        player.playWhenReady = true
    }
    // Seeks only on the first STATE_READY. resumeApplied stops later READY states, for example
    // after buffering, from jumping back. A resume position of 0 starts from the beginning.
    LaunchedEffect(playbackState.intValue) {
        if (playbackState.intValue == Player.STATE_READY && !resumeApplied.value) {
            resumeApplied.value = true
            if (resumePosition > 0L) player.seekTo(resumePosition)
        }
    }

    // Season 2, episode 5 "Pilot" shows as "T2 · 5. Pilot" under the series name.
    MediaPlayerFrame(
        player = player,
        title = vm.selectedSeries?.name.orEmpty(),
        subtitle = "T${episode.season} · ${episode.episodeNumber}. ${episode.title}",
        controlsVisible = controlsVisible,
        controlsGeneration = controlsGeneration,
        buffering = bufferingSince.longValue > 0L,
        message = message.value,
        onRetry = {
            message.value = ""
            candidateIndex.intValue = 0
            attempt.intValue += 1
        }
    )

    // The next episode is looked up at composition. Null means this is the last episode, and the
    // dialog then offers only VOLTAR.
    if (showNextEpisodeDialog.value) {
        val next = vm.nextEpisode()
        AlertDialog(
            onDismissRequest = vm::back,
            containerColor = Color(0xFF171A22),
            title = {
                Text(
                    if (next != null) "PRÓXIMO EPISÓDIO: ${next.episodeNumber}. ${next.title}" else "ÚLTIMO EPISÓDIO",
                    color = NetsatOrange,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
            },
            confirmButton = {
                if (next != null) {
                    // The dialog flag is cleared before playEpisode. If that call changes
                    // vm.currentEpisode, the key in SeriesPlayerScreen builds a new player for the
                    // next episode.
                    Button(
                        onClick = {
                            showNextEpisodeDialog.value = false
                            vm.playEpisode(next)
                        },
                        modifier = DpadFocusable,
                        colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange)
                    ) { Text("VER PRÓXIMO", color = Color.Black, fontWeight = FontWeight.Bold) }
                } else {
                    Button(onClick = vm::back, modifier = DpadFocusable, colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange)) {
                        Text("VOLTAR", color = Color.Black, fontWeight = FontWeight.Bold)
                    }
                }
            },
            dismissButton = {
                if (next != null) OutlinedButton(onClick = vm::back, modifier = DpadFocusable) { Text("VOLTAR", color = NetsatOrange) }
            }
        )
    }
}

// ---------------------------------------------------------------- Shared

/**
 * The video of a movie or episode with its overlays: buffering, the error with a retry, and the
 * playback controls that OK or a tap shows for 5 s.
 */
@Composable
private fun MediaPlayerFrame(
    player: ExoPlayer,
    title: String,
    subtitle: String,
    controlsVisible: MutableState<Boolean>,
    controlsGeneration: MutableIntState,
    buffering: Boolean,
    message: String,
    onRetry: () -> Unit
) {
    // Three focus targets: the video layer, the play/pause button and the retry button. The effect
    // below picks one of them.
    val rootFocus = remember { FocusRequester() }
    val controlsFocus = remember { FocusRequester() }
    val retryFocus = remember { FocusRequester() }
    // Remembered once. It holds the same state objects the controls use.
    val keyHandler = remember { VodPlayerControlsKeyHandler(controlsVisible, controlsGeneration) }
    // Visible controls win over an error, and an error wins over the bare video. When an error
    // appears while the controls are hidden, the retry button gets focus.
    LaunchedEffect(controlsVisible.value, message.isNotEmpty()) {
        when {
            controlsVisible.value -> controlsFocus.requestWhenAttached()
            message.isNotEmpty() -> retryFocus.requestWhenAttached()
            else -> rootFocus.requestWhenAttached()
        }
    }
    // While an error is shown, keys skip the handler so the D-pad reaches the retry button.
    // Otherwise the handler's result decides whether a key is consumed.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .onPreviewKeyEvent { message.isEmpty() && keyHandler(it) }
    ) {
        // The factory runs when the view is created and gives the new SurfaceView to the player as
        // its video output.
        AndroidView(
            factory = { ctx -> SurfaceView(ctx).also(player::setVideoSurfaceView) },
            modifier = Modifier.fillMaxSize()
        )
        // A transparent focusable layer over the video. It receives focus when nothing else is
        // shown, and a tap on it shows the controls.
        Box(
            Modifier
                .fillMaxSize()
                .focusRequester(rootFocus)
                .focusable()
                .pointerInput(Unit) { detectTapGestures { showOnBestControls(controlsVisible, controlsGeneration) } }
        )
        // The spinner is hidden while an error is shown, so the two never overlap.
        if (buffering && message.isEmpty()) {
            CircularProgressIndicator(color = NetsatOrange, modifier = Modifier.align(Alignment.Center))
        }
        if (message.isNotEmpty()) {
            Column(
                Modifier.align(Alignment.Center).background(Color(0xCC000000)).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(message, color = Color.White, fontSize = 18.sp)
                Spacer(Modifier.height(12.dp))
                Button(
                    onClick = onRetry,
                    modifier = DpadFocusable.focusRequester(retryFocus),
                    colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange),
                    content = playerRetryLabel
                )
            }
        }
        // Drawn last, so the controls sit above the video and the overlays.
        MediaPlayerControls(player, title, subtitle, controlsVisible, controlsGeneration, controlsFocus, Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
private fun MediaPlayerControls(
    player: ExoPlayer,
    title: String,
    subtitle: String,
    visible: MutableState<Boolean>,
    generation: MutableIntState,
    focusRequester: FocusRequester,
    modifier: Modifier
) {
    // Starts from the player's current state. The listener below receives this state along with
    // position and duration.
    val isPlaying = remember { mutableStateOf(player.isPlaying) }
    val position = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    DisposableEffect(player) {
        val listener = OnBestPlaybackControlsListener(isPlaying, 0L, player, null, position, duration)
        player.addListener(listener)
        OnBestPlaybackControlsDisposable(player, listener)
    }
    // Polls once a second only while the controls are visible. coerceAtLeast(0) turns ExoPlayer's
    // negative unknown duration into 0.
    LaunchedEffect(visible.value) {
        while (visible.value) {
            position.longValue = player.currentPosition.coerceAtLeast(0L)
            duration.longValue = player.duration.coerceAtLeast(0L)
            delay(1000)
        }
    }
    // Each change of generation restarts the 5 s timer, so the controls hide 5 s after the last
    // key press inside them.
    LaunchedEffect(generation.intValue) {
        if (visible.value) {
            delay(5000)
            visible.value = false
        }
    }
    // Hidden controls compose nothing, but the effects above stay active.
    if (!visible.value) return
    Column(
        modifier
            .fillMaxWidth()
            .background(Color(0xCC000000))
            .onPreviewKeyEvent {
                // Any key inside the controls postpones hiding. Returning false lets the key still
                // reach the buttons.
                generation.intValue += 1
                false
            }
            .padding(horizontal = 24.dp, vertical = 16.dp)
    ) {
        Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (subtitle.isNotBlank()) Text(subtitle, color = NetsatWarm, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(playbackTime(position.longValue), color = Color.White, fontSize = 13.sp)
            LinearProgressIndicator(
                progress = { if (duration.longValue > 0) (position.longValue.toFloat() / duration.longValue).coerceIn(0f, 1f) else 0f },
                modifier = Modifier.weight(1f).padding(horizontal = 12.dp).height(4.dp),
                color = NetsatOrange,
                trackColor = Color(0xFF303942)
            )
            Text(playbackTime(duration.longValue), color = Color.White, fontSize = 13.sp)
        }
        Spacer(Modifier.height(10.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)) {
            OutlinedButton(
                onClick = { player.seekTo((player.currentPosition - 30_000L).coerceAtLeast(0L)) },
                modifier = DpadFocusable,
                content = seekBackIcon
            )
            // Checks the player's live state, not the isPlaying copy, so the click matches what is
            // actually playing.
            Button(
                onClick = { if (player.isPlaying) player.pause() else player.play() },
                modifier = DpadFocusable.focusRequester(focusRequester),
                colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange)
            ) {
                Icon(if (isPlaying.value) Icons.Default.Pause else Icons.Default.PlayArrow, contentDescription = null, tint = Color.Black)
                Spacer(Modifier.width(6.dp))
                Text(if (isPlaying.value) "PAUSA" else "REPRODUZIR", color = Color.Black, fontWeight = FontWeight.Bold)
            }
            // Moves forward 30 s, capped at the duration when it is known. At 99:00 of 100:00 it
            // goes to 100:00. An unknown duration leaves the target uncapped.
            OutlinedButton(
                onClick = {
                    val target = player.currentPosition + 30_000L
                    player.seekTo(if (player.duration > 0) target.coerceAtMost(player.duration) else target)
                },
                modifier = DpadFocusable,
                content = seekForwardIcon
            )
        }
    }
}

/** Keeps a button reachable with the D-pad while the window is in touch mode. */
private val DpadFocusable: Modifier = Modifier.focusProperties { canFocus = true }

@Composable
private fun MediaNote(text: String) {
    // Used for loading, empty and error notes on the list screens.
    Text(text, color = NetsatSoft, fontSize = 16.sp, modifier = Modifier.padding(24.dp))
}

