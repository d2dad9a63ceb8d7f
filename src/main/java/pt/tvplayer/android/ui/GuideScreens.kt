package pt.tvplayer.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun GuideScreen(vm: TVPlayerViewModel) {
    Text("GuideScreen")
}

@Composable
internal fun CatchupScreen(vm: TVPlayerViewModel) {
    Text("CatchupScreen")
}

@Composable
internal fun CatchupProgrammesScreen(vm: TVPlayerViewModel) {
    Text("CatchupProgrammesScreen")
}

@Composable
internal fun CatchupPlayerScreen(vm: TVPlayerViewModel) {
    Text("CatchupPlayerScreen")
}
