/*
 * Builds a composable row whose click count lives in remembered state, while the last applied
 * count (preCnt) and the current result live on the RefreshableActionResult. Each bump of the
 * count recomposes the row; the mismatch with preCnt calls refresh once, and preCnt then catches
 * up, so the next recomposition does nothing. The selected state is rewritten on every
 * recomposition, so the key effect, set up once per result, sees the current selection.
 */
package top.myrest.myflow.action

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.onPointerEvent
import androidx.compose.ui.unit.dp
import top.myrest.myflow.component.MyHoverable
import top.myrest.myflow.component.ResultTitleViewer

/**
 * Shows the current result with a refresh icon; a click on the icon, or a lone Alt press while
 * selected, makes a new result from value and the refresh count.
 */
internal fun <T> RefreshableActionResultContent(
    value: T,
    result: RefreshableActionResult<T>,
    refresh: (T, Int) -> ActionResult,
): @Composable (Boolean) -> Unit = { isSelected ->
    val selected = remember { mutableStateOf(isSelected) }
    selected.value = isSelected
    val count = remember { mutableStateOf(0) }
    DisposableEffect(result) { keyPressEffect(selected, count) }
    if (result.preCnt != count.value) {
        // A negative preCnt only records the count and keeps currResult. Example: preCnt 0 and a
        // click that makes count 1 call refresh(value, 1) and set preCnt to 1.
        if (result.preCnt >= 0) result.currResult = refresh(value, count.value)
        result.preCnt = count.value
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The title takes the remaining width, which keeps the icon at the end of the row.
        Box(Modifier.weight(1f)) { ResultTitleViewer(result.currResult) }
        MyHoverable(
            modifier = Modifier.padding(end = 10.dp).onPointerEvent(PointerEventType.Press, onEvent = onCountPointerEvent(count)),
            content = refreshIconContent(Modifier.size(20.dp))
        )
    }
}
