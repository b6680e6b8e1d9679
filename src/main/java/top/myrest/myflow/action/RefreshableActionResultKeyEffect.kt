/*
 * Listens to native key events for the lifetime of a DisposableEffect and adds one to count when
 * Alt is pressed on its own while selected is true. Events outside the app are ignored, and the
 * release listener removes keys from the set.
 */
package top.myrest.myflow.action

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import io.ktor.util.collections.ConcurrentSet
import top.myrest.myflow.enumeration.KeyCode
import top.myrest.myflow.event.EventBus
import top.myrest.myflow.event.NativeKeyPressedEvent
import top.myrest.myflow.event.NativeKeyReleasedEvent

internal fun DisposableEffectScope.keyPressEffect(
    selected: MutableState<Boolean>,
    count: MutableState<Int>
): DisposableEffectResult {
    val pressedKeys = ConcurrentSet<Int>()
    val refreshListener = EventBus.addListener(NativeKeyPressedEvent::class.java) { _, e ->
        if (!e.inApp) return@addListener
        // a lone Alt press on the selected result triggers a refresh
        if (pressedKeys.isEmpty() && KeyCode.VC_ALT.eq(e.keyCode) && selected.value) {
            count.value++
        }
        // The key is added only after the check, so Alt counts as alone only when no other key is
        // still held.
        pressedKeys.add(e.keyCode)
    }
    val releaseListener = EventBus.addListener(NativeKeyReleasedEvent::class.java) { _, e ->
        pressedKeys.remove(e.keyCode)
    }
    // Disposing unregisters both listeners, so a discarded composition's state stops changing.
    return onDispose {
        refreshListener.unlisten()
        releaseListener.unlisten()
    }
}
