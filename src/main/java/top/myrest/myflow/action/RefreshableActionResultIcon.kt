/*
 * Builds a box-scoped composable that draws the outlined Refresh icon, placed by the given
 * modifier and tinted with the theme's onSecondary colour. The Boolean parameter is ignored.
 */
package top.myrest.myflow.action

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

internal fun refreshIconContent(modifier: Modifier): @Composable BoxScope.(Boolean) -> Unit = {
    Icon(
        Icons.Outlined.Refresh,
        contentDescription = "Icon",
        modifier,
        tint = MaterialTheme.colors.onSecondary
    )
}
