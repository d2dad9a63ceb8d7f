package pt.tvplayer.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun LiveScreen(vm: TVPlayerViewModel) {
    Text("LiveScreen")
}

@Composable
internal fun PlayerScreen(vm: TVPlayerViewModel) {
    Text("PlayerScreen")
}

@Composable
internal fun FavoritesScreen(vm: TVPlayerViewModel) {
    Text("FavoritesScreen")
}

@Composable
internal fun RecentsScreen(vm: TVPlayerViewModel) {
    Text("RecentsScreen")
}

@Composable
internal fun SearchScreen(vm: TVPlayerViewModel) {
    Text("SearchScreen")
}
