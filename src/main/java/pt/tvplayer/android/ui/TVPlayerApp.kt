/*
 * Renders the screen named by vm.screen inside a full-size dark Box, then composes the dialogs
 * that vm state or the local exit flag turn on, so they show over whichever screen is active. The
 * back key goes through one BackHandler that either opens the exit dialog or calls vm.back(). The
 * rest is helpers for the screens. PinDialog serves both PIN prompts. Player helpers change
 * visibility, generation and reconnect state that the caller owns and passes in as MutableState or
 * MutableIntState. Focus helpers retry focus requests across frames. The row and card composables
 * all build on FocusRow or on their own focused flag for their highlight.
 */
package pt.tvplayer.android.ui

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.text.KeyboardOptions
import androidx.media3.exoplayer.ExoPlayer
import java.text.SimpleDateFormat
import java.util.Locale
import pt.tvplayer.android.data.Channel
import pt.tvplayer.android.data.EpgProgramme
import pt.tvplayer.android.data.NowNext
import pt.tvplayer.android.data.Screen
import pt.tvplayer.android.data.SeriesItem
import pt.tvplayer.android.data.VodItem

/**
 * NetsatOrange is the accent used here and in the shared slot lambdas for titles, focus borders,
 * selected rows and confirm buttons; the other three colours give secondary tints such as the
 * catch-up action and unfocused card subtitles.
 */
val NetsatOrange = Color(0xFFFF8A00)
val NetsatOrangeDark = Color(0xFFB35F00)
val NetsatWarm = Color(0xFFFFC27A)
val NetsatSoft = Color(0xFF9AA3AD)

/**
 * playerScreenRequestReconnect gives up once the attempt counter reaches this value; if the caller
 * starts the counter at 0, that allows three restarts from the first candidate, shown as (1/3),
 * (2/3), (3/3).
 */
private const val MAX_RECONNECT_ATTEMPTS = 3

/**
 * The app after the splash: the screen of vm.screen, and the dialogs that can stand over any
 * screen (parental PIN, list PIN, sleep timer, expiry warning, exit).
 */
@Composable
fun TVPlayerApp(vm: TVPlayerViewModel) {
    // The safe cast yields null when the context is not an Activity; then both finishAffinity
    // calls below do nothing and the app stays open.
    val activity = LocalContext.current as? Activity
    var askExit by remember { mutableStateOf(false) }

    // The handler is disabled on CATCHUP_PLAYER, so a back press there goes to any other enabled
    // handler or to the system default. On HOME and LOGIN, back asks before closing the app;
    // everywhere else it steps back through the view model.
    BackHandler(enabled = vm.screen != Screen.CATCHUP_PLAYER) {
        if (vm.screen == Screen.HOME || vm.screen == Screen.LOGIN) askExit = true else vm.back()
    }

    Box(Modifier.fillMaxSize().background(Color(0xFF080B12))) {
        // Each branch hands the whole view model to its screen, so a screen reads and changes
        // shared state directly rather than through parameters.
        when (vm.screen) {
            Screen.LOGIN -> LoginScreen(vm)
            Screen.HOME -> HomeScreen(vm)
            Screen.LIVE -> LiveScreen(vm)
            Screen.GUIDE -> GuideScreen(vm)
            Screen.CATCHUP -> CatchupScreen(vm)
            Screen.CATCHUP_PROGRAMMES -> CatchupProgrammesScreen(vm)
            Screen.VOD -> VodScreen(vm)
            Screen.VOD_DETAILS -> VodDetailsScreen(vm)
            Screen.SERIES -> SeriesScreen(vm)
            Screen.SERIES_EPISODES -> SeriesEpisodesScreen(vm)
            Screen.FAVORITES -> FavoritesScreen(vm)
            Screen.RECENTS -> RecentsScreen(vm)
            Screen.SEARCH -> SearchScreen(vm)
            Screen.SETTINGS -> SettingsScreen(vm)
            Screen.PLAYER -> PlayerScreen(vm)
            Screen.CATCHUP_PLAYER -> CatchupPlayerScreen(vm)
            Screen.VOD_PLAYER -> VodPlayerScreen(vm)
            Screen.SERIES_PLAYER -> SeriesPlayerScreen(vm)
        }
    }

    // When both a group and a channel are pending, the channel labels win. PinDialog's typed PIN
    // lives only while this branch is composed, so it is empty each time the dialog reopens.
    if (vm.pendingAdultGroup != null || vm.pendingAdultChannel != null) {
        PinDialog(
            title = if (vm.pendingAdultChannel != null) adultChannelPinTitle else restrictedAreaTitle,
            label = if (vm.pendingAdultChannel != null) adultChannelPinLabel else adultGroupPinLabel,
            dismissLabel = if (vm.pendingAdultChannel != null) adultChannelPinCancelLabel else adultGroupPinCancelLabel,
            error = vm.pinError,
            onConfirm = vm::submitParentalPin,
            onDismiss = vm::cancelParentalPin
        )
    }
    // The title lambda captures the pending profile, so it is rebuilt whenever the profile changes
    // and shows that profile's name.
    vm.pendingM3uProfile?.let { profile ->
        PinDialog(
            title = { Text(profile.name, color = NetsatOrange, fontWeight = FontWeight.Bold) },
            label = m3uPinPromptLabel,
            dismissLabel = cancelLabel,
            error = vm.pinError,
            onConfirm = vm::submitM3uPin,
            onDismiss = vm::cancelM3uPin
        )
    }
    // The empty onDismissRequest means back and outside taps do not close this warning. Only the
    // button, which calls startSleepTimer, removes it, as long as that call clears
    // showSleepTimerWarning. The seconds text is read from vm on each recomposition, so it counts
    // down as the view model updates it.
    if (vm.showSleepTimerWarning) {
        AlertDialog(
            onDismissRequest = {},
            containerColor = Color(0xFF171A22),
            title = sleepTimerWarningTitle,
            text = {
                Text(
                    "${vm.sleepTimerRemainingSeconds} s",
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = androidx.compose.ui.text.style.TextAlign.Center
                )
            },
            confirmButton = {
                Button(onClick = vm::startSleepTimer, colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange), content = keepRunningLabel)
            }
        )
    }
    // Keyed on the flag, the effect runs again whenever it changes, and finishes the task stack
    // only when it has turned true; a change back to false does nothing.
    LaunchedEffect(vm.sleepTimerExpired) {
        if (vm.sleepTimerExpired) activity?.finishAffinity()
    }
    // The timestamp is multiplied by 1000 because it is in seconds while SimpleDateFormat takes
    // milliseconds, e.g. 86_400 becomes 86_400_000. The formatter uses the device's default time
    // zone, and Locale.US only fixes the digits and separators.
    vm.expiryWarningTimestamp?.let { expiry ->
        AlertDialog(
            onDismissRequest = {},
            containerColor = Color(0xFF171A22),
            title = { Text("A SUA CONTA EXPIRA EM BREVE", color = NetsatOrange, fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    "A conta ${vm.sessionUsername} expira a " +
                        SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(expiry * 1000L) + ".",
                    color = Color.White
                )
            },
            confirmButton = {
                Button(onClick = vm::acknowledgeExpiryWarning, colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange), content = acknowledgeLabel)
            }
        )
    }
    // Dismissing or cancelling only clears the local flag; "SIM" closes every activity in the task
    // through finishAffinity.
    if (askExit) {
        AlertDialog(
            onDismissRequest = { askExit = false },
            containerColor = Color(0xFF171A22),
            title = exitAppTitle,
            text = exitAppText,
            confirmButton = {
                Button(onClick = { activity?.finishAffinity() }, colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange), content = yesLabel)
            },
            dismissButton = {
                OutlinedButton(onClick = { askExit = false }, content = cancelLabel)
            }
        )
    }
}

/** A 4-digit PIN asked over the current screen. */
@Composable
private fun PinDialog(
    title: @Composable () -> Unit,
    label: @Composable () -> Unit,
    dismissLabel: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
    error: String?,
    onConfirm: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // The PIN is remembered per dialog instance and is not cleared after a failed confirm, so the
    // user edits the rejected value while the error text shows.
    var pin by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF171A22),
        title = title,
        text = {
            Column {
                // Non-digits are dropped and the result is cut to four characters; typing or
                // pasting "12a345" gives "1234". Confirm passes whatever is held, so an empty or
                // shorter PIN can still reach onConfirm.
                OutlinedTextField(
                    value = pin,
                    onValueChange = { value -> pin = value.filter(Char::isDigit).take(4) },
                    label = label,
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword)
                )
                // The error line appears only while the caller passes a non-null message.
                error?.let { Text(it, color = Color(0xFFE57373), fontSize = 13.sp) }
            }
        },
        confirmButton = {
            Button(onClick = { onConfirm(pin) }, colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange), content = pinConfirmLabel)
        },
        dismissButton = { OutlinedButton(onClick = onDismiss, content = dismissLabel) }
    )
}

/** Shows the catch-up player's controls unless the player is being left. */
internal fun showOnBestControls(
    leavingState: MutableState<Boolean>,
    visibleState: MutableState<Boolean>,
    generationState: MutableIntState
) {
    // Once exitCatchupPlayer has set the leaving flag, later input can no longer bring the
    // controls back during the exit.
    if (leavingState.value) return
    showOnBestControls(visibleState, generationState)
}

/** Shows the playback controls; a new generation restarts their hide delay. */
internal fun showOnBestControls(visibleState: MutableState<Boolean>, generationState: MutableIntState) {
    // The generation is bumped even when the controls are already visible, so each call yields a
    // new value that any observer of the counter can react to.
    visibleState.value = true
    generationState.intValue += 1
}

/** Stops the catch-up player once and returns to the screen it was opened from. */
internal fun exitCatchupPlayer(
    vm: TVPlayerViewModel,
    leavingState: MutableState<Boolean>,
    visibleState: MutableState<Boolean>,
    player: ExoPlayer
) {
    // The early return makes a second exit a no-op, so the player is stopped and vm.back() runs
    // only once. The flag is set before the controls are hidden and the player stopped, so calls
    // to showOnBestControls made during the exit are ignored.
    if (leavingState.value) return
    leavingState.value = true
    visibleState.value = false
    player.playWhenReady = false
    player.stop()
    vm.back()
}

/**
 * Moves to the next candidate URL; after the last one, starts over from the first, up to
 * MAX_RECONNECT_ATTEMPTS times, then gives up with a message.
 */
internal fun playerScreenRequestReconnect(
    candidates: List<String>,
    attemptState: MutableIntState,
    messageState: MutableState<String>,
    candidateIndexState: MutableIntState,
    generationState: MutableIntState,
    fromError: Boolean
) {
    // Example with two candidates: at index 0 the index moves to 1 and the generation is bumped.
    // At index 1, the last one, the attempt counter goes from 0 to 1, the index resets to 0 and
    // the message reads "(1/3)". With an empty list lastIndex is -1, so the attempt path runs
    // directly.
    if (candidateIndexState.intValue < candidates.lastIndex) {
        candidateIndexState.intValue += 1
        generationState.intValue += 1
        return
    }
    // The counter is checked before it is raised, so with a start of 0 three restarts happen and
    // the fourth request sets the final message. fromError chooses between the unavailable-channel
    // text and the ended-broadcast text.
    if (attemptState.intValue >= MAX_RECONNECT_ATTEMPTS) {
        messageState.value = if (fromError) "Canal indisponível de momento." else "A emissão terminou."
        return
    }
    attemptState.intValue += 1
    candidateIndexState.intValue = 0
    messageState.value = "A restabelecer ligação… (${attemptState.intValue}/$MAX_RECONNECT_ATTEMPTS)"
    // The generation bump is the signal for the caller to reopen playback at the reset index.
    generationState.intValue += 1
}

/** Shows the image controls of the live player; a new generation restarts their hide delay. */
internal fun playerScreenShowImageControls(visibleState: MutableState<Boolean>, generationState: MutableIntState) {
    // Same steps as the two-argument showOnBestControls, but on the live player's own state pair.
    visibleState.value = true
    generationState.intValue += 1
}

/** A playback position as mm:ss, or h:mm:ss from an hour on. */
internal fun playbackTime(ms: Long): String {
    // The position is truncated to whole seconds. 3_725_000 ms gives s = 3725, which is at least
    // 3600, so the result is "1:02:05"; 59_000 ms gives "00:59".
    val s = ms / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
}

/**
 * Any exception thrown by requestFocus, such as one raised before the node is attached, becomes
 * false, so callers can just retry.
 */
internal fun FocusRequester.tryFocus(): Boolean = runCatching { requestFocus(FocusDirection.Enter) }.getOrDefault(false)

/** Asks for the focus once the requester's node is in place, trying for a few frames. */
internal suspend fun FocusRequester.requestWhenAttached() {
    // There are up to 20 tries with one frame awaited between them; if all fail, the function
    // returns without focusing. withFrameNanos needs a frame clock, so call this from a Compose
    // coroutine such as LaunchedEffect.
    repeat(20) {
        if (tryFocus()) return
        withFrameNanos { }
    }
}

internal fun timeRange(p: EpgProgramme): String {
    // A new formatter is made on each call, in the device's default time zone, and the text takes
    // the form "20:00–21:30" with an en dash.
    val f = SimpleDateFormat("HH:mm", Locale.US)
    return f.format(p.startMillis) + "–" + f.format(p.stopMillis)
}

/** A focusable row that turns orange-bordered while focused. */
@Composable
internal fun FocusRow(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onFocus: (() -> Unit)? = null,
    content: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit
) {
    // Colour precedence is focused, then selected, then the default background; the border is
    // orange while focused or selected, and is 2.dp only while focused.
    var focused by remember { mutableStateOf(false) }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // onFocusChanged fires on both gain and loss, so onFocus is called only on gain.
                // It sits before focusable in the chain so it observes that node's focus.
                focused = it.isFocused
                if (it.isFocused) onFocus?.invoke()
            }
            .background(if (focused) Color(0xFF443016) else if (selected) Color(0xFF2A1D0E) else Color(0xFF14191D), RoundedCornerShape(8.dp))
            .border(if (focused) 2.dp else 1.dp, if (focused || selected) NetsatOrange else Color(0xFF28313F), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .focusable()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}

/** Channel row with its now/next, used by the live list and the guide. */
@Composable
fun ChannelWithEpgRow(
    channel: Channel,
    nn: NowNext,
    compact: Boolean,
    selected: Boolean,
    favorite: Boolean,
    focusRequester: FocusRequester? = null,
    onFocus: () -> Unit,
    onCatchupClick: (() -> Unit)? = null,
    onFavoriteClick: () -> Unit,
    onPlay: () -> Unit
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weighted FocusRow takes the width left over after the action glyphs, and the focus
        // requester is attached only when one is passed.
        FocusRow(
            onClick = onPlay,
            onFocus = onFocus,
            selected = selected,
            modifier = Modifier.weight(1f).then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
        ) {
            // The fixed 44.dp number column keeps channel names aligned across rows.
            Text(channel.number.toString(), modifier = Modifier.width(44.dp), color = Color.LightGray)
            Column(Modifier.weight(1f)) {
                Text(channel.name, color = if (selected) NetsatOrange else Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis, fontSize = if (compact) 13.sp else 15.sp)
                nn.now?.let { Text("${timeRange(it)}  ${it.title}", color = Color(0xFFD0D4DA), fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                // Compact rows drop the next-programme line and use a smaller name font.
                if (!compact) nn.next?.let { Text("A seguir: ${timeRange(it)}  ${it.title}", color = Color.Gray, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            }
        }
        // The catch-up glyph is drawn only when a handler is given, so callers without catch-up
        // show just the favourite star.
        if (onCatchupClick != null) {
            SmallAction("↶", NetsatWarm, onCatchupClick)
        }
        SmallAction(if (favorite) "★" else "☆", if (favorite) NetsatOrange else Color.Gray, onFavoriteClick)
    }
}

@Composable
internal fun SmallAction(label: String, color: Color, onClick: () -> Unit) {
    // With no focus the border has 0.dp width and a transparent colour, so only a focused glyph is
    // outlined.
    var focused by remember { mutableStateOf(false) }
    Text(
        label,
        color = color,
        fontSize = 22.sp,
        modifier = Modifier
            .padding(start = 6.dp)
            .onFocusChanged { focused = it.isFocused }
            .border(if (focused) 2.dp else 0.dp, if (focused) NetsatOrange else Color.Transparent, RoundedCornerShape(6.dp))
            .clickable(onClick = onClick)
            .focusable()
            .padding(horizontal = 8.dp, vertical = 4.dp)
    )
}

/** A recents row: plays the channel, an adult one after the parental PIN. */
@Composable
fun ChannelRow(vm: TVPlayerViewModel, channel: Channel) {
    // The nullable string state is remembered in this row and handed to ChannelClickAction, so it
    // survives recompositions of the row.
    FocusRow(onClick = ChannelClickAction(vm, channel, remember { mutableStateOf<String?>(null) }), modifier = Modifier.padding(vertical = 3.dp)) {
        Text(channel.number.toString(), modifier = Modifier.width(44.dp), color = Color.LightGray)
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = Color.White, fontWeight = FontWeight.Bold)
            // When the channel has no current programme, its group name takes its place.
            Text(vm.nowNext(channel).now?.title ?: channel.group, color = Color.Gray, fontSize = 12.sp)
        }
    }
}

/** A favourites row: plays the channel, an adult one after the parental PIN; "★" removes it from the favourites. */
@Composable
fun FavoriteChannelRow(vm: TVPlayerViewModel, channel: Channel) {
    Row(Modifier.fillMaxWidth().padding(vertical = 3.dp), verticalAlignment = Alignment.CenterVertically) {
        FocusRow(onClick = ChannelClickAction(vm, channel, remember { mutableStateOf<String?>(null) }), modifier = Modifier.weight(1f)) {
            Text(channel.number.toString(), modifier = Modifier.width(44.dp), color = Color.LightGray)
            Column(Modifier.weight(1f)) {
                Text(channel.name, color = Color.White, fontWeight = FontWeight.Bold)
                Text(vm.nowNext(channel).now?.title ?: channel.group, color = Color.Gray, fontSize = 12.sp)
            }
        }
        // The star toggles the channel's favourite status in the view model.
        OutlinedButton(onClick = { vm.toggleFavorite(channel) }, modifier = Modifier.padding(start = 8.dp), content = favoriteStarLabel)
    }
}

/** A day of the catch-up archive; focusing it selects it as clicking does. */
@Composable
fun FocusTile(label: String, selected: Boolean, onFocus: () -> Unit, onClick: () -> Unit) {
    FocusRow(onClick = onClick, onFocus = onFocus, selected = selected, modifier = Modifier.padding(vertical = 3.dp)) {
        Text(label, color = if (selected) NetsatOrange else Color.White, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
    }
}

/** A past programme of the catch-up archive. */
@Composable
fun CatchupProgrammeRow(programme: EpgProgramme, onClick: () -> Unit) {
    FocusRow(onClick = onClick, modifier = Modifier.padding(vertical = 3.dp)) {
        Text(timeRange(programme), modifier = Modifier.width(110.dp), color = NetsatWarm)
        Column(Modifier.weight(1f)) {
            Text(programme.title, color = Color.White, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (programme.description.isNotBlank()) Text(programme.description, color = Color.Gray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** A movie card with its watched mark and progress. */
@Composable
fun VodCard(item: VodItem, isTv: Boolean, isWatched: Boolean, progressPercent: Int, onWatch: () -> Unit) {
    // A watched movie shows "✓ VISTO" and gets progress 0, so no bar is drawn. Otherwise a rating
    // such as "8.1" becomes "★ 8.1", and a blank rating leaves the subtitle empty.
    PosterCard(item.name, if (isWatched) "✓ VISTO" else item.rating.takeIf { it.isNotBlank() }?.let { "★ $it" }.orEmpty(), isTv, if (isWatched) 0 else progressPercent, onWatch)
}

/** A series card. */
@Composable
fun SeriesCard(series: SeriesItem, isTv: Boolean, onClick: () -> Unit) {
    // Series cards always pass 0, so they never show a progress bar.
    PosterCard(series.name, series.rating.takeIf { it.isNotBlank() }?.let { "★ $it" }.orEmpty(), isTv, 0, onClick)
}

@Composable
private fun PosterCard(title: String, subtitle: String, isTv: Boolean, progressPercent: Int, onClick: () -> Unit) {
    // While focused the card fills with orange and every text switches to black to stay readable
    // on it.
    var focused by remember { mutableStateOf(false) }
    Card(
        modifier = Modifier
            .padding(6.dp)
            .height(if (isTv) 150.dp else 120.dp)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .focusable(),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = if (focused) NetsatOrange else Color(0xFF14191D))
    ) {
        Column(Modifier.fillMaxSize().padding(10.dp), verticalArrangement = Arrangement.SpaceBetween) {
            Text(title, color = if (focused) Color.Black else Color.White, fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis)
            Column {
                if (subtitle.isNotBlank()) Text(subtitle, color = if (focused) Color.Black else NetsatWarm, fontSize = 11.sp)
                // The bar and the percent text appear only above 0. The value is scaled to a
                // fraction, e.g. 45 becomes 0.45.
                if (progressPercent > 0) {
                    Spacer(Modifier.height(4.dp))
                    LinearProgressIndicator(progress = { progressPercent / 100f }, modifier = Modifier.fillMaxWidth().height(4.dp), color = NetsatOrange, trackColor = Color(0xFF303942))
                    Text("$progressPercent%", color = if (focused) Color.Black else NetsatOrange, fontSize = 10.sp)
                }
            }
        }
    }
}

/** Title bar with a back arrow and optional actions. */
@Composable
internal fun ScreenHeader(title: String, onBack: () -> Unit, actions: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {}) {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The back icon is the shared screenHeaderBackIcon lambda.
        androidx.compose.material3.IconButton(onClick = onBack, content = screenHeaderBackIcon)
        Spacer(Modifier.width(8.dp))
        Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Actions default to an empty lambda and follow the weighted title, so they sit at the
        // right edge.
        actions()
    }
}
