/*
 * Builds a pointer-event handler that adds one to the given count state for every event it
 * receives.
 */
package top.myrest.myflow.action

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent

internal fun onCountPointerEvent(count: MutableState<Int>): AwaitPointerEventScope.(PointerEvent) -> Unit =
    {
        count.value++
    }
