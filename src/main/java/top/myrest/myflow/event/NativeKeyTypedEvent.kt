/*
 * Re-types a jnativehook key event as an AppEvent, passing every raw field and inApp straight
 * through.
 */
package top.myrest.myflow.event

class NativeKeyTypedEvent(
    id: Int,
    modifiers: Int,
    rawCode: Int,
    keyCode: Int,
    keyChar: Char,
    keyLocation: Int,
    inApp: Boolean
) : MyNativeKeyEvent(id, modifiers, rawCode, keyCode, keyChar, keyLocation, inApp), AppEvent
