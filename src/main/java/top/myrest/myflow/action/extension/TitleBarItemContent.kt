/*
 * Renders a callback in the preview title bar in one of three ways, always using meaningfulLabel
 * as the content description or the text.
 */
package top.myrest.myflow.action.extension

import androidx.compose.foundation.Image
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import top.myrest.myflow.action.ActionResultCallback
import top.myrest.myflow.component.Composes

/**
 * A callback's icon in the preview title bar, or its label when it has none.
 */
@Composable
internal fun TitleBarItemContent(callback: ActionResultCallback, modifier: Modifier) {
    val icon = callback.icon
    // A vector icon is tinted with the onSecondary colour.
    if (icon is ImageVector) {
        Icon(icon, callback.meaningfulLabel, modifier, tint = MaterialTheme.colors.onSecondary)
    } else {
        // Any other icon is resolved through Composes.getPainter and drawn untinted. When that
        // gives null, the label is shown as small text instead.
        Composes.getPainter(icon)?.let { Image(it, callback.meaningfulLabel, modifier) }
            ?: Text(callback.meaningfulLabel, color = MaterialTheme.colors.onSecondary, fontSize = MaterialTheme.typography.subtitle1.fontSize)
    }
}
