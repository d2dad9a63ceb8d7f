/*
 * Holds the composable pieces of an update prompt: a bold NetsatOrange title, a bold black label
 * for the confirming button and an orange label for the outlined deferring button.
 */
package pt.tvplayer.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import pt.tvplayer.android.ui.NetsatOrange

internal object UpdateDialogContent {
    internal val titleLambda: @Composable () -> Unit = {
        Text(
            "NOVA VERSÃO ONBEST",
            color = NetsatOrange,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * The RowScope receiver lets this lambda fill a Material button's content slot.
     */
    internal val buttonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "ATUALIZAR",
            color = Color.Black,
            fontWeight = FontWeight.Bold
        )
    }

    internal val outlinedButtonLambda: @Composable RowScope.() -> Unit = {
        Text("MAIS TARDE", color = NetsatOrange)
    }
}
