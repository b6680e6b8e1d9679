package top.myrest.myflow.component

import top.myrest.myflow.util.RectangleRange

/**
 * A window that follows the action window: shown, hidden, moved and resized with it.
 */
interface AttachedWindow {
    var isVisible: Boolean

    val range: RectangleRange

    /**
     * Gets the action window's new range each time that window moves.
     */
    fun onWindowLocationUpdate(range: RectangleRange)

    fun onWindowSizeUpdate(width: Int, height: Int)
}
