/*
 * Draws the live TV screens, all driven by the TVPlayerViewModel: a category and channel browser,
 * the full-screen live player, and the favourites, recents and search lists. The player keeps one
 * ExoPlayer for the life of the screen. It loads the candidate URL at the current index and loads
 * again whenever that index or a reconnect generation changes, while listeners update the Compose
 * states the screen draws from. Pressing OK opens image-format and seek controls, which hide five
 * seconds after the latest bump of their generation counter; focus moves between those controls
 * and the root box as they appear and vanish. Each list screen asks for focus on its list, button
 * or field after composing.
 */
package pt.tvplayer.android.ui

import android.view.SurfaceView
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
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
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.Screen

/** Labels of the live player's image formats, in the order the controls offer them. */
private val IMAGE_FORMATS = listOf("AJUSTAR", "PREENCHER", "ZOOM")

@Composable
internal fun LiveScreen(vm: TVPlayerViewModel) {
    // Groups are not filtered by the parental lock here. An adult group's channels are withheld in
    // the right pane instead.
    val groups = vm.groups()
    val firstGroup = groups.firstOrNull()
    val firstCategoryFocus = remember { FocusRequester() }
    val channelListState = rememberLazyListState()
    // Seeded once with the id of the playing channel and shared by both item contents.
    val selectedChannelId = remember { mutableStateOf(vm.currentChannel?.id) }
    // Starts false and is shared by both item contents.
    val compact = remember { mutableStateOf(false) }
    // Read from vm.selectedGroup on each composition, so choosing a group refreshes the right
    // pane.
    val channels = vm.channelsOfGroup(vm.selectedGroup)
    val groupContent = GroupItemContent(groups, vm, firstGroup, firstCategoryFocus, channelListState, selectedChannelId, compact)
    val channelContent = ChannelItemContent(channels, vm, compact, selectedChannelId)

    // Waits until a first group exists. runCatching swallows any exception from the focus request,
    // such as one from a requester that is not yet attached.
    LaunchedEffect(firstGroup) {
        if (firstGroup != null) runCatching { requestTvInitialFocus(firstCategoryFocus) }
    }

    Column(Modifier.fillMaxSize()) {
        ScreenHeader("TV AO VIVO", vm::back)
        Row(Modifier.fillMaxSize().padding(start = 12.dp, end = 12.dp, bottom = 12.dp)) {
            LazyColumn(
                modifier = Modifier.weight(0.36f).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // ItemKeyProvider takes each key from the group name. Lazy list keys must be
                // unique, so each name must appear once.
                items(
                    groups.size,
                    key = ItemKeyProvider({ it as String }, groups),
                    contentType = ItemContentTypeProvider(NullContentType, groups)
                ) { index -> groupContent(this, index) }
            }
            Spacer(Modifier.width(12.dp))
            Box(Modifier.weight(0.64f).fillMaxHeight()) {
                when {
                    // The lock check comes first, so a locked adult group shows the restricted
                    // title even when it has channels.
                    vm.isAdultCategory(vm.selectedGroup) && !vm.parentalUnlocked ->
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { restrictedAreaTitle() }
                    channels.isEmpty() ->
                        Text("Sem canais.", color = Color.Gray, modifier = Modifier.align(Alignment.Center))
                    else -> LazyColumn(
                        state = channelListState,
                        modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // ItemKeyProvider takes each channel's key from its id.
                        items(
                            channels.size,
                            key = ItemKeyProvider({ (it as Channel).id }, channels),
                            contentType = ItemContentTypeProvider(NullContentType, channels)
                        ) { index -> channelContent(this, index) }
                    }
                }
            }
        }
    }
}

@Composable
internal fun PlayerScreen(vm: TVPlayerViewModel) {
    val channel = vm.currentChannel
    // With no channel, only a centred note is drawn and no player is built.
    if (channel == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("Nenhum canal selecionado.", color = Color.Gray) }
        return
    }
    val context = LocalContext.current
    // The candidates and their index are keyed on the channel, so switching channel restarts at
    // the first URL. The other states here have no key and carry over.
    val candidates = remember(channel) { vm.liveCandidates(channel) }
    // One ExoPlayer per screen. PlayerScreenReleaseDisposable receives it when the screen leaves
    // composition.
    val player = remember { ExoPlayer.Builder(context).build() }
    val playbackState = remember { mutableIntStateOf(Player.STATE_IDLE) }
    val playbackMessage = remember { mutableStateOf("") }
    val reconnectAttempt = remember { mutableIntStateOf(0) }
    val bufferingSince = remember { mutableLongStateOf(0L) }
    val candidateIndex = remember(channel) { mutableIntStateOf(0) }
    // Bumping this reruns the load effect even when the candidate index stays the same.
    val reconnectGeneration = remember { mutableIntStateOf(0) }
    val radioAudioPlaying = remember { mutableStateOf(false) }
    val hasVideoTrack = remember { mutableStateOf(true) }
    val imageControlsVisible = remember { mutableStateOf(false) }
    val imageControlsGeneration = remember { mutableIntStateOf(0) }
    // Index into IMAGE_FORMATS: 0 fit, 1 fill, 2 zoom. The surface sizing below reads it.
    var imageFormat by remember { mutableIntStateOf(0) }
    val isPlaying = remember { mutableStateOf(false) }
    val position = remember { mutableLongStateOf(0L) }
    val duration = remember { mutableLongStateOf(0L) }
    val rootFocus = remember { FocusRequester() }
    val controlsFocus = remember { FocusRequester() }

    // Keyed on the player and the candidates, so a new channel's list gets a fresh listener that
    // holds it.
    DisposableEffect(player, candidates) {
        val listener = PlayerScreenListener(
            playbackState, playbackMessage, reconnectAttempt, bufferingSince, candidates,
            candidateIndex, reconnectGeneration, radioAudioPlaying, hasVideoTrack
        )
        player.addListener(listener)
        PlayerScreenListenerDisposable(player, listener)
    }
    DisposableEffect(player) {
        // The same controls listener as in catch-up, given no programme length for live streams.
        val listener = OnBestPlaybackControlsListener(isPlaying, 0L, player, null, position, duration)
        player.addListener(listener)
        OnBestPlaybackControlsDisposable(player, listener)
    }
    DisposableEffect(Unit) { PlayerScreenReleaseDisposable(player) }

    // Reruns when the list, the index or the reconnect generation changes. An index past the end
    // just stops and leaves any notice already set. Once reconnectAttempt is above zero, it waits
    // 1.5 s before loading again.
    LaunchedEffect(candidates, candidateIndex.intValue, reconnectGeneration.intValue) {
        val url = candidates.getOrNull(candidateIndex.intValue) ?: return@LaunchedEffect
        if (reconnectAttempt.intValue > 0) delay(1500)
        // runCatching catches exceptions from these three steps instead of letting them escape the
        // effect.
        val started = runCatching {
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            player.playWhenReady = true
        }
        // A URL whose format this build cannot play (e.g. HLS) fails at once: move on as on an error.
        if (started.isFailure) {
            playerScreenRequestReconnect(candidates, reconnectAttempt, playbackMessage, candidateIndex, reconnectGeneration, true)
        }
    }
    // Each generation bump restarts the 5 s wait before hiding. On first composition this sets
    // false on controls that are already hidden.
    LaunchedEffect(imageControlsGeneration.intValue) {
        delay(5000)
        imageControlsVisible.value = false
    }
    // Focus follows the controls: the first format button while they show, the root box otherwise.
    // runCatching keeps a requester that is not yet attached from throwing out of the effect.
    LaunchedEffect(imageControlsVisible.value) {
        runCatching { if (imageControlsVisible.value) controlsFocus.requestFocus() else rootFocus.requestFocus() }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // OK covers the D-pad centre, Enter and keypad Enter. Only key-down events get
                // this far; every other event type returns false and is passed on.
                val ok = event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter
                // While the controls are hidden, OK opens them and is consumed, so it does nothing
                // else.
                if (!imageControlsVisible.value && ok) {
                    playerScreenShowImageControls(imageControlsVisible, imageControlsGeneration)
                    true
                } else if (imageControlsVisible.value && event.key == Key.Back) {
                    // The first back hides the controls; the next one leaves the player.
                    imageControlsVisible.value = false
                    true
                } else {
                    // While the controls are open, any other key restarts their hide timer and is
                    // left unconsumed, so the focused button still acts on it.
                    if (imageControlsVisible.value) playerScreenShowImageControls(imageControlsVisible, imageControlsGeneration)
                    false
                }
            }
            .focusable()
            .pointerInput(Unit, PlayerScreenTapHandler(imageControlsVisible, imageControlsGeneration))
    ) {
        BoxWithConstraints(Modifier.fillMaxSize().clipToBounds(), contentAlignment = Alignment.Center) {
            // The 16:9 ratio as a Float, about 1.778.
            val ratio = 16 / 9f
            // Fill stretches the surface over the whole box. Zoom asks for a 16:9 size that covers
            // the box and lets clipToBounds crop the overflow. Fit keeps 16:9 inside the box with
            // bars. Example: in a 1280 × 800 dp box, 1.6 < 1.778, so zoom uses 1422 × 800 dp and
            // crops about 71 dp on each side.
            val surfaceModifier = when (imageFormat) {
                1 -> Modifier.fillMaxSize()
                2 -> if (maxWidth / maxHeight > ratio) Modifier.requiredSize(maxWidth, maxWidth / ratio) else Modifier.requiredSize(maxHeight * ratio, maxHeight)
                else -> Modifier.aspectRatio(ratio)
            }
            // The factory runs once. Later format changes only swap the modifier.
            AndroidView(
                factory = { ctx -> SurfaceView(ctx).also { player.setVideoSurfaceView(it) } },
                modifier = surfaceModifier
            )
        }

        // The radio card covers the video area only when the flags report no video track and audio
        // playing.
        if (!hasVideoTrack.value && radioAudioPlaying.value) {
            Column(
                Modifier.fillMaxSize().background(Color(0xFF080B12)),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text("RÁDIO", color = NetsatOrange, fontSize = 34.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(channel.name, color = Color.White, fontSize = 22.sp)
            }
        }

        val message = playbackMessage.value
        // A message takes precedence over the buffering note, so only one centred notice shows.
        when {
            message.isNotEmpty() -> PlayerNotice(message, Modifier.align(Alignment.Center))
            playbackState.intValue == Player.STATE_BUFFERING -> PlayerNotice("A carregar…", Modifier.align(Alignment.Center))
        }

        // The channel bar shows while the controls are open, or whenever playback is not ready, as
        // when idle, buffering or ended.
        if (imageControlsVisible.value || playbackState.intValue != Player.STATE_READY) {
            val nn = vm.nowNext(channel)
            Column(
                Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .background(Color(0xCC080B12))
                    .padding(horizontal = 24.dp, vertical = 16.dp)
            ) {
                Text("${channel.number}  ${channel.name}", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                nn.now?.let { Text("${timeRange(it)}  ${it.title}", color = NetsatWarm, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                nn.next?.let { Text("A seguir: ${timeRange(it)}  ${it.title}", color = NetsatSoft, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }

        if (imageControlsVisible.value) {
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(24.dp)
                    .background(Color(0xE6171A22), RoundedCornerShape(12.dp))
                    .border(1.dp, NetsatOrangeDark, RoundedCornerShape(12.dp))
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                imageFormatTitle()
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Only the first format button carries controlsFocus, so opening the controls
                    // lands on it.
                    IMAGE_FORMATS.forEachIndexed { index, label ->
                        val selected = index == imageFormat
                        // Choosing a format also restarts the hide timer.
                        Button(
                            onClick = {
                                imageFormat = index
                                playerScreenShowImageControls(imageControlsVisible, imageControlsGeneration)
                            },
                            modifier = if (index == 0) Modifier.focusRequester(controlsFocus) else Modifier,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = if (selected) NetsatOrange else Color(0xFF2A2F38),
                                contentColor = if (selected) Color.Black else Color.White
                            )
                        ) { Text(label, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal) }
                    }
                }
                Spacer(Modifier.height(10.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    val iconColors = IconButtonDefaults.iconButtonColors(contentColor = Color.White)
                    // Steps 30 s back through seekLiveBy, which leaves streams that cannot seek
                    // alone.
                    IconButton(onClick = { seekLiveBy(player, -30_000L) }, colors = iconColors) { seekBackIcon() }
                    Text(
                        when {
                            // A known duration shows position and length. Otherwise a playing
                            // stream reads AO VIVO and a stopped one shows nothing.
                            duration.longValue > 0 -> "${playbackTime(position.longValue)} / ${playbackTime(duration.longValue)}"
                            isPlaying.value -> "AO VIVO"
                            else -> ""
                        },
                        color = NetsatSoft,
                        fontSize = 14.sp
                    )
                    IconButton(onClick = { seekLiveBy(player, 30_000L) }, colors = iconColors) { seekForwardIcon() }
                }
            }
        }
    }
}

@Composable
private fun PlayerNotice(text: String, modifier: Modifier) {
    Text(
        text,
        modifier = modifier.background(Color(0xCC000000), RoundedCornerShape(8.dp)).padding(horizontal = 20.dp, vertical = 12.dp),
        color = Color.White,
        fontSize = 18.sp
    )
}

/** Seeks by the given offset when the stream allows it (a live stream usually does not). */
private fun seekLiveBy(player: ExoPlayer, offsetMs: Long) {
    // Nothing happens unless the current item reports itself seekable.
    if (!player.isCurrentMediaItemSeekable) return
    // The target never goes below zero. Example: at 10 s, a 30 s step back gives 0.
    val target = (player.currentPosition + offsetMs).coerceAtLeast(0L)
    val end = player.duration
    // Media3 reports an unknown duration as a negative constant, so the upper clamp applies only
    // when the duration is positive.
    player.seekTo(if (end > 0) target.coerceAtMost(end) else target)
}

@Composable
internal fun FavoritesScreen(vm: TVPlayerViewModel) {
    // Read on each composition. The empty and filled branches share one focus requester.
    val items = vm.favoriteChannels()
    val listFocus = remember { FocusRequester() }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader("FAVORITOS", vm::back)
        if (items.isEmpty()) {
            Column(
                Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Text("Ainda não tem canais favoritos.", color = Color.Gray, fontSize = 16.sp)
                Spacer(Modifier.height(12.dp))
                // In the empty branch this button holds listFocus, so the focus request lands on
                // it.
                OutlinedButton(onClick = { vm.go(Screen.LIVE) }, modifier = Modifier.focusRequester(listFocus), content = goToLiveTvLabel)
            }
        } else {
            // Rebuilt on each composition with the current list.
            val content = FavoritesItemContent(items, vm)
            LazyColumn(Modifier.fillMaxSize().focusRequester(listFocus), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
                items(
                    items.size,
                    key = FavoritesKeyAt({ (it as Channel).id }, items),
                    contentType = FavoritesContentTypeAt(FavoritesNullContentType, items)
                ) { index -> with(content) { this@items.invoke(index) } }
            }
        }
    }
    // Keyed on emptiness, so focus is asked for again when the screen switches branch and the
    // requester moves to a new node.
    LaunchedEffect(items.isEmpty()) { runCatching { listFocus.requestFocus() } }
}

@Composable
internal fun RecentsScreen(vm: TVPlayerViewModel) {
    val items = vm.recentChannels()
    val listFocus = remember { FocusRequester() }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader("RECENTES", vm::back)
        if (items.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Sem canais recentes.", color = Color.Gray, fontSize = 16.sp)
            }
        } else {
            // The item content object is cast to the lambda type that items expects and passed
            // whole as itemContent.
            @Suppress("UNCHECKED_CAST")
            val content = RecentsScreenItemContent(items, vm) as @Composable LazyItemScope.(Int) -> Unit
            LazyColumn(Modifier.fillMaxSize().focusRequester(listFocus), contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp)) {
                items(
                    items.size,
                    key = RecentsScreenItemKey({ it.id }, items),
                    contentType = RecentsScreenContentType(RecentsScreenNullContentType, items),
                    itemContent = content
                )
            }
            // It sits inside the filled branch, so it runs each time that branch enters
            // composition.
            LaunchedEffect(Unit) { runCatching { listFocus.requestFocus() } }
        }
    }
}

@Composable
internal fun SearchScreen(vm: TVPlayerViewModel) {
    // Results are recomputed from the query on every composition.
    val results = vm.searchChannels(vm.searchQuery)
    val fieldFocus = remember { FocusRequester() }
    Column(Modifier.fillMaxSize()) {
        ScreenHeader("PESQUISA", vm::back)
        // Each edit writes straight into vm.searchQuery, which both the field and the results
        // read.
        OutlinedTextField(
            value = vm.searchQuery,
            onValueChange = { vm.searchQuery = it },
            placeholder = channelSearchPlaceholder,
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).focusRequester(fieldFocus),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = Color.White,
                unfocusedTextColor = Color.White,
                focusedBorderColor = NetsatOrange,
                cursorColor = NetsatOrange
            )
        )
        Spacer(Modifier.height(10.dp))
        // The no-results note stays hidden while the query is blank.
        if (vm.searchQuery.isNotBlank() && results.isEmpty()) {
            Text("Nenhum canal encontrado.", color = Color.Gray, modifier = Modifier.padding(horizontal = 16.dp))
        }
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            items(
                results.size,
                key = SearchScreenItemKey({ it.id }, results),
                contentType = SearchScreenContentType(SearchScreenNullContentType, results)
            ) { index -> SearchResultRow(vm, results[index]) }
        }
    }
    // Focuses the field once, when the screen first composes.
    LaunchedEffect(Unit) { runCatching { fieldFocus.requestFocus() } }
}

@Composable
private fun SearchResultRow(vm: TVPlayerViewModel, channel: Channel) {
    // The row and its button share one click action, whose state starts null and is remembered per
    // row.
    val click = ChannelClickAction(vm, channel, remember { mutableStateOf<String?>(null) })
    FocusRow(onClick = click) {
        Text(channel.number.toString(), modifier = Modifier.width(52.dp), color = Color.LightGray)
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(channel.group, color = Color.Gray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Button(
            onClick = click,
            colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange, contentColor = Color.Black),
            content = watchChannelLabel
        )
    }
}
