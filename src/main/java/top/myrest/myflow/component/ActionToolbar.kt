package top.myrest.myflow.component

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * 工具栏
 *
 * @property iconSize 工具栏图标尺寸
 */
data class ActionToolbar(
    val iconSize: Dp,
    val hoverable: @Composable (content: @Composable (BoxScope) -> Unit) -> Unit,
    val hoverableWithTooltip: @Composable (tip: String, content: @Composable (BoxScope) -> Unit) -> Unit
)
