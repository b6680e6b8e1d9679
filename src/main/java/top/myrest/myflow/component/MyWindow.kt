/*
 * Window contract covering focus queries and requests, attaching and detaching AttachedWindow
 * instances, and a rectangular range.
 */
package top.myrest.myflow.component

import top.myrest.myflow.util.RectangleRange

interface MyWindow {
    fun hasFocused(): Boolean

    fun requestFocus()

    fun attachWindow(window: AttachedWindow)

    fun detachWindow(window: AttachedWindow)

    val range: RectangleRange
}
