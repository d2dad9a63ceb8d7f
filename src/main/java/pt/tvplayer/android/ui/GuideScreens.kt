/*
 * Draws the TV guide and the catch-up flow as Compose screens that read and write state on the
 * TVPlayerViewModel. The guide has three panes: the visible categories, the channels of the chosen
 * category, and that channel's schedule. Its selected category and channel and both scroll
 * positions start from values held in the view model, and the shown channel is written back
 * through selectGuideChannel. Catch-up goes from a channel list to a day and programme picker,
 * then to a player that loads the candidate URL at the current index, starting from the first,
 * with one ExoPlayer. Each screen asks for focus after a short delay so that its lists are
 * composed first.
 */
package pt.tvplayer.android.ui

import android.view.SurfaceView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.data.Screen

/**
 * The catch-up controls hide this many milliseconds after the latest change of their generation
 * counter, because the effect keyed on that counter restarts the wait each time.
 */
private const val CONTROLS_HIDE_MS = 5_000L
/**
 * Step of the catch-up seek buttons: going back clamps at zero, while going forward adds 30,000 ms
 * to the current position with no clamp here.
 */
private const val SEEK_STEP_MS = 30_000L

@Composable
internal fun GuideScreen(vm: TVPlayerViewModel) {
    // Screens narrower than 960 dp use the compact weights: categories 0.28, channels 0.4 and
    // schedule 0.32, against 0.24, 0.4 and 0.36 on wider screens. Both sets add up to 1.
    val compact = LocalConfiguration.current.screenWidthDp < 960
    // Adult categories stay out of the guide until the parental lock is open, which also keeps
    // their channels out of the next line.
    val groups = vm.groups().filter { vm.parentalUnlocked || !vm.isAdultCategory(it) }
    // A channel with a blank group counts as "Outros", so it is listed only when that name is
    // among the visible groups.
    val allVisibleChannels = vm.channels.filter { it.group.ifBlank { "Outros" } in groups }
    // The stored category is kept only while it is still visible. Otherwise the first visible
    // group is used, or an empty name when there are no groups.
    val effectiveGroup = vm.guideSelectedCategory.takeIf { it in groups } ?: groups.firstOrNull().orEmpty()
    val categoryChannels = allVisibleChannels.filter { it.group.ifBlank { "Outros" } == effectiveGroup }
    // Falls back to the first channel of the category when the stored id is not there. It is null
    // only when the category has no channels.
    val selectedChannel = categoryChannels.firstOrNull { it.id == vm.guideSelectedChannelId } ?: categoryChannels.firstOrNull()

    // Both lists start at the index and offset held in the view model. rememberLazyListState uses
    // these only when the state is first created.
    val categoryListState = rememberLazyListState(vm.guideCategoryScrollIndex, vm.guideCategoryScrollOffset)
    val channelListState = rememberLazyListState(vm.guideChannelScrollIndex, vm.guideChannelScrollOffset)
    val selectedCategoryFocus = remember { FocusRequester() }
    val selectedChannelFocus = remember { FocusRequester() }
    // These item content objects are rebuilt on each composition, so they see the current lists,
    // selection and focus requesters.
    val categoryItem = GuideCategoryItem(groups, effectiveGroup, selectedCategoryFocus, allVisibleChannels, vm, channelListState, compact, selectedChannelFocus)
    val channelItem = GuideChannelItem(categoryChannels, vm, selectedChannelFocus, compact, categoryListState, channelListState)

    // Emits the category list's first visible index and offset whenever either changes, and hands
    // each pair to GuideCategoryScrollSaver.
    LaunchedEffect(categoryListState) {
        snapshotFlow { categoryListState.firstVisibleItemIndex to categoryListState.firstVisibleItemScrollOffset }
            .collect(GuideCategoryScrollSaver(vm))
    }
    // Does the same for the channel list, handing each pair to GuideChannelScrollSaver.
    LaunchedEffect(channelListState) {
        snapshotFlow { channelListState.firstVisibleItemIndex to channelListState.firstVisibleItemScrollOffset }
            .collect(GuideChannelScrollSaver(vm))
    }
    // Runs when the shown channel changes. If the fallback picked a channel other than the stored
    // one, it is written back through selectGuideChannel so the view model matches the screen.
    LaunchedEffect(selectedChannel?.id) {
        selectedChannel?.let { if (it.id != vm.guideSelectedChannelId) vm.selectGuideChannel(it.id) }
    }
    // The 150 ms wait lets the lists compose their rows. Focus goes to the selected channel, or to
    // the selected category when that request reports failure, as happens with an empty category.
    LaunchedEffect(Unit) {
        delay(150)
        if (!selectedChannelFocus.tryFocus()) selectedCategoryFocus.tryFocus()
    }

    Column(Modifier.fillMaxSize()) {
        // The header's trailing slot shows a loading note while vm.epgLoading is true, next to the
        // refresh button.
        ScreenHeader("GUIA TV", vm::back) {
            if (vm.epgLoading) Text("A carregar EPG…", color = NetsatWarm, fontSize = 14.sp, modifier = Modifier.padding(end = 8.dp))
            IconButton(onClick = vm::refreshEpg, content = refreshEpgIcon)
        }
        Row(Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
            LazyColumn(
                state = categoryListState,
                modifier = Modifier.weight(if (compact) 0.28f else 0.24f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // GuideItemKey takes each key from the group name. Lazy list keys must be unique,
                // so each name must appear once. All rows share the "category" content type.
                items(
                    groups.size,
                    key = GuideItemKey({ it as String }, groups),
                    contentType = GuideItemContentType({ "category" }, groups)
                ) { index -> categoryItem(this, index) }
            }
            Spacer(Modifier.width(12.dp))
            Box(Modifier.weight(0.4f).fillMaxHeight()) {
                // The message is drawn over an empty list. It tells apart a playlist with no
                // channels at all from a category that has none.
                if (categoryChannels.isEmpty()) {
                    Text(if (vm.channels.isEmpty()) "Sem canais." else "Nenhum canal nesta categoria.", color = NetsatSoft)
                }
                LazyColumn(state = channelListState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(
                        categoryChannels.size,
                        key = GuideItemKey({ (it as Channel).id }, categoryChannels),
                        contentType = GuideItemContentType({ "channel" }, categoryChannels)
                    ) { index -> channelItem(this, index) }
                }
            }
            Spacer(Modifier.width(12.dp))
            Box(Modifier.weight(if (compact) 0.32f else 0.36f).fillMaxHeight()) {
                // The schedule pane stays blank when no channel is selected.
                selectedChannel?.let { GuideChannelSchedule(vm, it) }
            }
        }
    }
}

/** The selected channel of the guide: what is on now and next, and its day's schedule. */
@Composable
private fun GuideChannelSchedule(vm: TVPlayerViewModel, channel: Channel) {
    // Read once per composition. The past and current flags and the scroll target below all use
    // this instant, so they change only when the pane recomposes.
    val now = System.currentTimeMillis()
    val nn = vm.nowNext(channel)
    val schedule = vm.scheduleForChannel(channel)
    val scheduleState = rememberLazyListState()
    // Keyed on the stream and the logged-in server, so a new channel or login checks again. It
    // asks for EPG when no programme ends after the present moment, which includes an empty
    // schedule.
    LaunchedEffect(channel.streamId, vm.loggedInServer) {
        if (schedule.none { it.stopMillis > System.currentTimeMillis() }) requestChannelEpg(vm, channel)
    }
    // Scrolls so the last finished programme sits at the top with the next one under it. Example:
    // hour-long programmes start at 07, 08, 09 and 10 h and it is now 09:30. The first stop after
    // now is index 2, so the list scrolls to index 1. With nothing upcoming it scrolls to the last
    // item, and when the upcoming programme is at index 0 it stays at 0.
    LaunchedEffect(channel.id, schedule.size) {
        val upcoming = schedule.indexOfFirst { it.stopMillis > now }.takeIf { it >= 0 } ?: schedule.size
        scheduleState.scrollToItem((upcoming - 1).coerceAtLeast(0))
    }
    Column(Modifier.fillMaxSize().background(Color(0xFF101820), RoundedCornerShape(10.dp)).padding(12.dp)) {
        Text(channel.name, color = NetsatOrange, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        nn.now?.let { p ->
            Text("Agora: ${timeRange(p)}  ${p.title}", color = Color.White, fontWeight = FontWeight.Bold)
            if (p.description.isNotBlank()) Text(p.description, color = Color(0xFFD0D4DA), fontSize = 12.sp, maxLines = 4, overflow = TextOverflow.Ellipsis)
        }
        nn.next?.let { Text("A seguir: ${timeRange(it)}  ${it.title}", color = NetsatSoft, fontSize = 13.sp) }
        // Shown only when the view model has neither a current nor a next programme.
        if (nn.now == null && nn.next == null) Text("Sem informação de EPG.", color = NetsatSoft)
        Spacer(Modifier.height(10.dp))
        LazyColumn(state = scheduleState, verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // Each row is keyed by its start time.
            items(schedule.size, key = { schedule[it].startMillis }) { index ->
                val p = schedule[index]
                // A programme is past once its stop is at or before now. Current uses the
                // half-open range start ≤ now < stop, so a programme is never both past and
                // current.
                val past = p.stopMillis <= now
                val current = p.startMillis <= now && now < p.stopMillis
                // Past programmes of a channel without catch-up are drawn grey in a plain Row, so
                // they take no focus or click.
                if (past && !channel.catchupEnabled) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp)) {
                        Text(timeRange(p), modifier = Modifier.width(100.dp), color = Color.Gray, fontSize = 13.sp)
                        Text(p.title, color = Color.Gray, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                } else {
                    // A past row calls vm.playFromGuide with its programme. A current or future
                    // row calls vm.play for the channel with Screen.GUIDE.
                    FocusRow(
                        onClick = { if (past) vm.playFromGuide(channel, p) else vm.play(channel, Screen.GUIDE) },
                        selected = current
                    ) {
                        Text(timeRange(p), modifier = Modifier.width(100.dp), color = if (current) NetsatOrange else NetsatWarm, fontSize = 13.sp)
                        Text(p.title, modifier = Modifier.weight(1f), color = Color.White, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // The arrow marks the past rows, which lead to playFromGuide.
                        if (past) Text("↶", color = NetsatWarm, fontSize = 15.sp)
                    }
                }
            }
        }
    }
}

@Composable
internal fun CatchupScreen(vm: TVPlayerViewModel) {
    val items = vm.catchupChannels()
    // Remembered per list and view model, so the content object is rebuilt only when
    // vm.catchupChannels() returns an unequal list.
    val content = remember(items, vm) { CatchupItemContent(items, vm) }
    val listFocus = remember { FocusRequester() }
    // Keyed on emptiness, so focus is asked for again when the list goes from empty to filled or
    // back. The 100 ms wait lets the list compose first.
    LaunchedEffect(items.isEmpty()) {
        delay(100)
        listFocus.tryFocus()
    }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader("CATCH UP", vm::back)
        if (items.isEmpty()) {
            Text("Nenhum canal com arquivo.", color = NetsatSoft, modifier = Modifier.padding(24.dp))
        }
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp).focusRequester(listFocus),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // CatchupKeyAt takes each key from the channel id, and CatchupNullContentType gives
            // every row the same null content type.
            items(
                items.size,
                key = CatchupKeyAt({ (it as Channel).id }, items),
                contentType = CatchupContentTypeAt(CatchupNullContentType, items)
            ) { index -> with(content) { invoke(index) } }
        }
    }
}

@Composable
internal fun CatchupProgrammesScreen(vm: TVPlayerViewModel) {
    val channel = vm.catchupChannel
    // Without a chosen channel only the header is drawn, so back still leads out.
    if (channel == null) {
        ScreenHeader("CATCH UP", vm::back)
        return
    }
    val days = vm.catchupDays(channel)
    // Seeded from the view model only once. After that, only code holding this state, such as
    // DayItemContent, changes it, and the programme list below follows it.
    val selectedDayState = remember { mutableStateOf(vm.selectedCatchupDayOffset) }
    // Recomputed for the current day offset on every recomposition.
    val programmes = vm.catchupProgrammesOfDay(selectedDayState.value)
    val dayItem = DayItemContent(days, vm, selectedDayState)
    val programmeItem = ProgrammeItemContent(programmes, vm, channel)
    val dayFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) {
        delay(100)
        dayFocus.tryFocus()
    }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader(channel.name, vm::back)
        Row(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            LazyColumn(Modifier.width(180.dp).fillMaxHeight().focusRequester(dayFocus)) {
                // DayItemsKey takes each key from the first element of the day's pair.
                items(
                    days.size,
                    key = DayItemsKey({ (it as Pair<*, *>).first!! }, days),
                    contentType = DayItemsContentType(DayItemsDefaultContentType, days)
                ) { index -> dayItem(this, index) }
            }
            Spacer(Modifier.width(16.dp))
            Box(Modifier.weight(1f).fillMaxHeight()) {
                // The empty-list text depends on vm.catchupLoading: a loading note while it is
                // true, and a no-programmes note otherwise.
                if (programmes.isEmpty()) {
                    Text(if (vm.catchupLoading) "A carregar…" else "Sem programas neste dia.", color = NetsatSoft, modifier = Modifier.padding(8.dp))
                }
                LazyColumn {
                    // ProgrammeItemsKey takes each key from the programme's start time.
                    items(
                        programmes.size,
                        key = ProgrammeItemsKey({ (it as EpgProgramme).startMillis }, programmes),
                        contentType = ProgrammeItemsContentType(ProgrammeItemsDefaultContentType, programmes)
                    ) { index -> programmeItem(this, index) }
                }
            }
        }
    }
}

@Composable
internal fun CatchupPlayerScreen(vm: TVPlayerViewModel) {
    val context = LocalContext.current
    val programme = vm.selectedCatchupProgramme
    // One player lives for the whole screen. The DisposableEffect keyed on Unit hands it to
    // PlayerReleaseDisposable when the screen leaves composition.
    val player = remember { ExoPlayer.Builder(context).build() }
    // The candidates and their index are both keyed on the programme, so a new programme starts
    // again at its first candidate URL.
    val candidates = remember(programme) { vm.catchupCandidates() }
    val candidateIndex = remember(programme) { mutableIntStateOf(0) }
    val message = remember { mutableStateOf("") }
    val leavingCatchupPlayer = remember { mutableStateOf(false) }
    val onBestControlsVisible = remember { mutableStateOf(false) }
    // Each bump restarts the hide timer below.
    val onBestControlsGeneration = remember { mutableIntStateOf(0) }
    val isPlaying = remember { mutableStateOf(false) }
    val position = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val rootFocus = remember { FocusRequester() }
    val controlsFocus = remember { FocusRequester() }
    // Null when there is no programme or its stop is not after its start. Example: a programme
    // from 20:00 to 21:00 gives 3,600,000 ms.
    val programmeLength = programme?.let { (it.stopMillis - it.startMillis).takeIf { ms -> ms > 0 } }

    // Keyed on the player and the candidates, so a new list disposes the old effect and adds a
    // fresh listener that holds the new list.
    DisposableEffect(player, candidates) {
        val listener = CatchupPlayerListener(player, vm, message, leavingCatchupPlayer, onBestControlsVisible, candidates, candidateIndex)
        player.addListener(listener)
        PlayerListenerDisposable(player, listener)
    }
    // This listener receives the programme length, so a change of length disposes it and adds it
    // again.
    DisposableEffect(player, programmeLength) {
        val listener = OnBestPlaybackControlsListener(isPlaying, 0L, player, programmeLength, position, duration)
        player.addListener(listener)
        OnBestPlaybackControlsDisposable(player, listener)
    }
    DisposableEffect(Unit) { PlayerReleaseDisposable(player) }

    // Loads the candidate at the current index whenever the list or the index changes. An index
    // past the end, or an empty list, shows the failure message instead.
    LaunchedEffect(candidates, candidateIndex.intValue) {
        val url = candidates.getOrNull(candidateIndex.intValue)
        if (url == null) {
            message.value = "O servidor não conseguiu abrir este programa do Catch Up."
            return@LaunchedEffect
        }
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        // playWhenReady starts playback as soon as preparation finishes.
        player.playWhenReady = true
    }
    LaunchedEffect(Unit) {
        delay(100)
        rootFocus.tryFocus()
    }
    // A new generation cancels the previous wait, because a LaunchedEffect restarts when its key
    // changes. So the controls hide 5 s after the latest bump, and nothing is scheduled while they
    // are already hidden.
    LaunchedEffect(onBestControlsGeneration.intValue) {
        if (!onBestControlsVisible.value) return@LaunchedEffect
        delay(CONTROLS_HIDE_MS)
        onBestControlsVisible.value = false
    }
    // Waits 50 ms so the controls exist, then moves focus to them and polls the position every
    // second. The loop ends when visibility changes or the screen leaves, either of which cancels
    // the effect. Hiding the controls returns focus to the root box, which holds the key handler.
    LaunchedEffect(onBestControlsVisible.value) {
        delay(50)
        if (onBestControlsVisible.value) {
            controlsFocus.tryFocus()
            while (true) {
                position.longValue = player.currentPosition.coerceAtLeast(0L)
                delay(1000)
            }
        } else {
            rootFocus.tryFocus()
        }
    }
    // System back takes the same exit path as the back icon.
    BackHandler { exitCatchupPlayer(vm, leavingCatchupPlayer, onBestControlsVisible, player) }

    // The root box holds focus while the controls are hidden, sends keys to CatchupKeyHandler, and
    // shows the controls on a click drawn without a ripple.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .onPreviewKeyEvent(remember(player) { CatchupKeyHandler(vm, leavingCatchupPlayer, onBestControlsVisible, player, onBestControlsGeneration) })
            .clickable(interactionSource = null, indication = null) {
                showOnBestControls(leavingCatchupPlayer, onBestControlsVisible, onBestControlsGeneration)
            }
    ) {
        // The factory runs once and binds the new SurfaceView as the player's video output.
        AndroidView(
            factory = { ctx -> SurfaceView(ctx).also { player.setVideoSurfaceView(it) } },
            modifier = Modifier.fillMaxSize()
        )
        // Any non-empty message is drawn centred over the video.
        if (message.value.isNotEmpty()) {
            Text(
                message.value,
                color = Color.White,
                modifier = Modifier.align(Alignment.Center).background(Color(0xCC000000), RoundedCornerShape(8.dp)).padding(16.dp)
            )
        }
        if (onBestControlsVisible.value) {
            // Called after each seek or play toggle with the same states a click on the video
            // uses, so the hide timer restarts.
            val restartHide = { showOnBestControls(leavingCatchupPlayer, onBestControlsVisible, onBestControlsGeneration) }
            Column(
                Modifier.align(Alignment.BottomCenter).fillMaxWidth().background(Color(0xCC000000)).padding(16.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(
                        onClick = { exitCatchupPlayer(vm, leavingCatchupPlayer, onBestControlsVisible, player) },
                        modifier = Modifier.focusRequester(controlsFocus),
                        content = catchupBackIcon
                    )
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(programme?.title.orEmpty(), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        programme?.let { Text("${vm.catchupChannel?.name.orEmpty()}  ${timeRange(it)}", color = NetsatWarm, fontSize = 13.sp) }
                    }
                    OutlinedButton(onClick = { player.seekTo((player.currentPosition - SEEK_STEP_MS).coerceAtLeast(0L)); restartHide() }, content = seekBackIcon)
                    Spacer(Modifier.width(8.dp))
                    // The toggle reads the player's own isPlaying at click time. The label reads
                    // the isPlaying state that was passed to OnBestPlaybackControlsListener.
                    OutlinedButton(onClick = { if (player.isPlaying) player.pause() else player.play(); restartHide() }) {
                        Text(if (isPlaying.value) "PAUSA" else "REPRODUZIR", color = Color.White)
                    }
                    Spacer(Modifier.width(8.dp))
                    OutlinedButton(onClick = { player.seekTo(player.currentPosition + SEEK_STEP_MS); restartHide() }, content = seekForwardIcon)
                }
                // The bar and the times appear only when the duration is positive, and progress is
                // clamped to 0..1. Example: 900,000 ms of 3,600,000 ms gives 0.25.
                if (duration.longValue > 0) {
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator(
                        progress = { (position.longValue.toFloat() / duration.longValue).coerceIn(0f, 1f) },
                        modifier = Modifier.fillMaxWidth().height(4.dp),
                        color = NetsatOrange,
                        trackColor = Color(0xFF303942)
                    )
                    Text("${playbackTime(position.longValue)} / ${playbackTime(duration.longValue)}", color = NetsatSoft, fontSize = 12.sp)
                }
            }
        }
    }
}
