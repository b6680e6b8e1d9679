/*
 * Re-types the jnativehook wheel event as an AppEvent under the same simple name, which is why the
 * parent class must be written fully qualified.
 */
package top.myrest.myflow.event

class NativeMouseWheelEvent(
    id: Int,
    modifiers: Int,
    x: Int,
    y: Int,
    clickCount: Int,
    scrollType: Int,
    scrollAmount: Int,
    wheelRotation: Int
) : com.github.kwhat.jnativehook.mouse.NativeMouseWheelEvent(
    id, modifiers, x, y, clickCount, scrollType, scrollAmount, wheelRotation
), AppEvent
