package pt.tvplayer.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun VodScreen(vm: TVPlayerViewModel) {
    Text("VodScreen")
}

@Composable
internal fun VodDetailsScreen(vm: TVPlayerViewModel) {
    Text("VodDetailsScreen")
}

@Composable
internal fun VodPlayerScreen(vm: TVPlayerViewModel) {
    Text("VodPlayerScreen")
}

@Composable
internal fun SeriesScreen(vm: TVPlayerViewModel) {
    Text("SeriesScreen")
}

@Composable
internal fun SeriesEpisodesScreen(vm: TVPlayerViewModel) {
    Text("SeriesEpisodesScreen")
}

@Composable
internal fun SeriesPlayerScreen(vm: TVPlayerViewModel) {
    Text("SeriesPlayerScreen")
}
