/*
 * Re-types a jnativehook mouse event as an AppEvent, passing every field straight to the parent
 * unchanged.
 */
package top.myrest.myflow.event

import com.github.kwhat.jnativehook.mouse.NativeMouseEvent

class NativeMouseDoubleClickedEvent(
    id: Int,
    modifiers: Int,
    x: Int,
    y: Int,
    clickCount: Int,
    button: Int
) : NativeMouseEvent(id, modifiers, x, y, clickCount, button), AppEvent
