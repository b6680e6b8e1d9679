/*
 * Extends the jnativehook key event with an inApp flag and a few helpers. getAlias maps the
 * numeric key code through KeyCode to its alias, and each isXPressed check tests one bit group of
 * the modifiers mask.
 */
package top.myrest.myflow.event

import com.github.kwhat.jnativehook.NativeInputEvent
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent
import top.myrest.myflow.enumeration.KeyCode

open class MyNativeKeyEvent(
    id: Int,
    modifiers: Int,
    rawCode: Int,
    keyCode: Int,
    keyChar: Char,
    keyLocation: Int,
    val inApp: Boolean
) : NativeKeyEvent(id, modifiers, rawCode, keyCode, keyChar, keyLocation) {

    fun getAlias(): String = KeyCode.ofCode(keyCode).alias

    // Each mask covers both the left and the right modifier key.
    fun isShiftPressed(): Boolean =
        (modifiers and NativeInputEvent.SHIFT_MASK) != 0

    fun isControlPressed(): Boolean =
        (modifiers and NativeInputEvent.CTRL_MASK) != 0

    fun isAltPressed(): Boolean =
        (modifiers and NativeInputEvent.ALT_MASK) != 0

    fun isMetaPressed(): Boolean =
        (modifiers and NativeInputEvent.META_MASK) != 0

    /**
     * True when any of the four modifier masks matches, for example when only Shift is held.
     */
    fun isModifierPressed(): Boolean = isShiftPressed() || isControlPressed() || isAltPressed() || isMetaPressed()
}
