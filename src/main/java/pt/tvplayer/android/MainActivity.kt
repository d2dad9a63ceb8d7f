/*
 * Shows a timed splash screen, then the main player UI with an update prompt layered over it, and
 * keeps the window in fullscreen immersive mode. Immersive flags are set in onCreate and set again
 * on resume and whenever the window regains focus. The splash plays a chain of animations inside
 * one coroutine, then sets showOnBestStartup to false, which swaps the composition over to the
 * TVPlayerApp branch. That branch asks OnBestUpdateManager.check for an update, and a non-null
 * result opens a dialog whose buttons either start the download or clear the result.
 */
package pt.tvplayer.android

import android.os.Bundle
import android.graphics.drawable.ColorDrawable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import pt.tvplayer.android.ui.NetsatOrange
import pt.tvplayer.android.ui.TVPlayerApp
import pt.tvplayer.android.ui.TVPlayerViewModel
import pt.tvplayer.android.ui.theme.TVPlayerTheme

class MainActivity : ComponentActivity() {
    /**
     * Combines the deprecated systemUiVisibility flags so both system bars are hidden and content
     * is laid out behind them; the sticky immersive flag lets a swipe show the bars briefly before
     * they hide again. The bars are made transparent so that when they do show, they don't cover
     * content with a solid strip.
     */
    private fun enableImmersiveMode() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            (android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                or android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        @Suppress("DEPRECATION")
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
    }

    /**
     * Runs again on resume because the system can clear the visibility flags while the activity is
     * in the background.
     */
    override fun onResume() {
        super.onResume()
        enableImmersiveMode()
    }

    /**
     * Focus comes back after overlays such as system panels, which may have reset the flags, so
     * they are set again only when focus is gained.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) enableImmersiveMode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A near-black window background is drawn before Compose renders its first frame, so the
        // first frame doesn't flash a lighter default.
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.rgb(5, 6, 7)))
        enableImmersiveMode()

        setContent {
            TVPlayerTheme {
                // This is plain remember, not saved state, so recreating the activity plays the
                // splash again from the start.
                var showOnBestStartup by remember { mutableStateOf(true) }
                // The logo starts invisible and at 88% scale, and the progress bar starts empty;
                // the effect below animates all three.
                val logoAlpha = remember { Animatable(0f) }
                val logoScale = remember { Animatable(0.88f) }
                val loadingProgress = remember { Animatable(0f) }

                if (showOnBestStartup) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // graphicsLayer applies scale and alpha at draw time, so the animated
                            // values change how the logo looks without affecting layout.
                            Image(
                                painter = painterResource(id = R.drawable.onbest_splash_icon),
                                contentDescription = "OnBest",
                                modifier = Modifier
                                    .size(170.dp)
                                    .graphicsLayer(
                                        scaleX = logoScale.value,
                                        scaleY = logoScale.value,
                                        alpha = logoAlpha.value
                                    )
                            )

                            Spacer(modifier = Modifier.height(28.dp))

                            // The grey track has a fixed 220dp width, and the orange fill inside
                            // it is sized as a fraction of that width.
                            Box(
                                modifier = Modifier
                                    .width(220.dp)
                                    .height(4.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(Color(0xFF252525))
                            ) {
                                // fillMaxWidth takes the progress as a fraction of the track, so a
                                // value of 0.5 gives a 110dp fill and 1 fills all 220dp.
                                Box(
                                    modifier = Modifier
                                        .fillMaxHeight()
                                        .fillMaxWidth(loadingProgress.value)
                                        .clip(RoundedCornerShape(50))
                                        .background(NetsatOrange)
                                )
                            }

                            Spacer(modifier = Modifier.height(18.dp))

                            Text(
                                text = "Aplicativo a Carregar.....",
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Medium
                            )
                        }
                    }

                    // Each animateTo suspends until it finishes, so the steps run one after
                    // another: 300 + 350 + 850 + 220 = 1720 ms before the splash is removed.
                    // Setting the flag is the last step, and it takes this branch and its effect
                    // out of the composition.
                    LaunchedEffect(Unit) {
                        logoAlpha.animateTo(1f, animationSpec = tween(300))
                        logoScale.animateTo(1f, animationSpec = tween(350))
                        loadingProgress.animateTo(1f, animationSpec = tween(850))
                        // Only the logo fades out; the bar and the text stay visible until the
                        // branch switches.
                        logoAlpha.animateTo(0f, animationSpec = tween(220))
                        showOnBestStartup = false
                    }
                } else {
                    // The ViewModel is first obtained here, after the splash, and is kept in the
                    // activity's ViewModelStore across configuration changes.
                    val viewModel: TVPlayerViewModel = viewModel()
                    var availableUpdate by remember { mutableStateOf<OnBestUpdateInfo?>(null) }
                    // These states are remembered inside this branch, so the update check happens
                    // once each time the branch enters the composition. A null result means no
                    // dialog is shown.
                    var updateChecked by remember { mutableStateOf(false) }

                    LaunchedEffect(Unit) {
                        if (!updateChecked) {
                            updateChecked = true
                            availableUpdate = OnBestUpdateManager.check(this@MainActivity)
                        }
                    }

                    // TVPlayerApp is composed before the dialog, so the dialog appears on top of
                    // the player UI.
                    TVPlayerApp(viewModel)

                    val updateDialogFocusRequester = remember { FocusRequester() }

                    // The effect is keyed on versionCode, so it runs again only when a different
                    // update appears. The 120 ms delay gives the dialog time to attach the
                    // requester to its button, and runCatching absorbs the exception requestFocus
                    // throws if the requester is not attached yet.
                    LaunchedEffect(availableUpdate?.versionCode) {
                        if (availableUpdate != null) {
                            delay(120)
                            runCatching { updateDialogFocusRequester.requestFocus() }
                        }
                    }

                    // Back presses and taps outside the dialog clear the update only when it is
                    // not mandatory; a mandatory update keeps the dialog open.
                    availableUpdate?.let { update ->
                        AlertDialog(
                            onDismissRequest = { if (!update.mandatory) availableUpdate = null },
                            containerColor = Color(0xFF171A22),
                            title = {
                                Text(
                                    text = "Nova atualização OnBest",
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold
                                )
                            },
                            text = {
                                Column(
                                    verticalArrangement = Arrangement.Top,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Text(
                                        text = "Versão ${update.versionName} disponível.",
                                        color = Color.White,
                                        fontWeight = FontWeight.Bold
                                    )

                                    // Blank notes are skipped along with their spacer, so the
                                    // layout stays tight.
                                    if (update.notes.isNotBlank()) {
                                        Spacer(modifier = Modifier.height(10.dp))
                                        Text(
                                            text = update.notes,
                                            color = Color(0xFFD0D4DA)
                                        )
                                    }

                                    // The warning line appears only for a mandatory update,
                                    // matching the missing dismiss button below.
                                    if (update.mandatory) {
                                        Spacer(modifier = Modifier.height(10.dp))
                                        Text(
                                            text = "Esta atualização é obrigatória.",
                                            color = Color(0xFFFFB347),
                                            fontWeight = FontWeight.Bold
                                        )
                                    }
                                }
                            },
                            confirmButton = {
                                Button(
                                    onClick = { OnBestUpdateManager.startDownload(this@MainActivity, update) },
                                    modifier = Modifier.focusRequester(updateDialogFocusRequester),
                                    colors = ButtonDefaults.buttonColors(containerColor = NetsatOrange)
                                ) { Text("Atualizar") }
                            },
                            dismissButton = {
                                if (!update.mandatory) {
                                    // For a mandatory update this button is omitted, leaving only
                                    // the update button. That button does not clear
                                    // availableUpdate, so the dialog stays open after the download
                                    // starts.
                                    OutlinedButton(onClick = { availableUpdate = null }) { Text("Depois") }
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}
