package top.myrest.myflow.component

import top.myrest.myflow.enumeration.NotifyState

/**
 * 动作窗口状态
 */
interface ActionWindowState {
    /**
     * 固定窗口
     *
     * @param pin 是否固定窗口，默认开启
     * @param keep 是否保持状态
     */
    fun pinWindow(pin: Boolean = true, keep: Boolean)

    /**
     * 恢复窗口固定状态
     */
    fun restorePinState()

    /**
     *  窗口是否固定
     */
    fun isPinned(): Boolean

    /**
     * 显示通知
     *
     * @param state 通知状态
     */
    fun showNotify(state: NotifyState = NotifyState.SUCCESS)
}
