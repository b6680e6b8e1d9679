/*
 * A key callback that leaves every key event unhandled.
 */
package top.myrest.myflow.component

import androidx.compose.ui.input.key.KeyEvent

/**
 * 按键事件处理器，不消费任何按键事件
 */
internal object ActionWindowKeyHandler : (KeyEvent) -> Boolean {
    /**
     * Returning false tells Compose the event was not consumed.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        return false
    }
}
