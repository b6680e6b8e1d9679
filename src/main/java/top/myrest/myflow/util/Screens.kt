/*
 * Detects double key presses and double clicks from Compose events by timing each one against the
 * previous event. It also fires synthetic clicks and key chords through an AWT robot, and measures
 * screen bounds. The double-press and double-click checks each keep their own last-event
 * timestamp, so every call both reads and overwrites that shared state. The synthetic input
 * methods raise an ignore flag before acting and clear it afterwards. Screen geometry comes back
 * as RectangleRange values whose end coordinates are start plus size.
 */
package top.myrest.myflow.util

import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.pointer.PointerEvent
import cn.hutool.core.swing.RobotUtil
import java.awt.GraphicsEnvironment
import java.awt.MouseInfo
import java.awt.Point
import java.awt.Rectangle
import java.awt.Window
import java.awt.event.MouseEvent
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

object Screens {

    /**
     * Returns true when this event is the given key and arrives less than MAX_INTERVAL ms after
     * the previous call. For example, presses at 1000 and 1150 ms give 150 < 200, so the result is
     * true. The first call compares against 0, so it yields false.
     */
    fun isDoublePressed(keyEvent: KeyEvent, awtKeyCode: Int): Boolean {
        val awtKeyEvent = keyEvent.awtEventOrNull ?: return false
        val now = System.currentTimeMillis()
        val duration = if (awtKeyEvent.keyCode == awtKeyCode) {
            now - previousPressTime.get()
        } else {
            MAX_INTERVAL
        }
        // The timestamp is stored for every event, matching or not, so the next matching press is
        // timed from whichever key came last, not from the last press of this key.
        previousPressTime.set(now)
        return duration < MAX_INTERVAL
    }

    fun isLeftButtonDoubleClick(pointerEvent: PointerEvent): Boolean {
        return isDoubleClick(pointerEvent, MouseEvent.BUTTON1)
    }

    /**
     * Uses the same timing rule as isDoublePressed, but on the click timestamp, which all buttons
     * share. A click with another button stores its time, and the next matching click is measured
     * from it.
     */
    fun isDoubleClick(pointerEvent: PointerEvent, awtButton: Int): Boolean {
        val awtEvent = pointerEvent.awtEventOrNull ?: return false
        val now = System.currentTimeMillis()
        val duration = if (awtEvent.button == awtButton) {
            now - previousClickTime.get()
        } else {
            MAX_INTERVAL
        }
        previousClickTime.set(now)
        return duration < MAX_INTERVAL
    }

    /**
     * Computes the Euclidean distance, so (0,0) and (3,4) give 5.0.
     */
    fun calcDistance(point1: Point, point2: Point): Double {
        val line1 = (point1.x - point2.x).toDouble().pow(2)
        val line2 = (point1.y - point2.y).toDouble().pow(2)
        return sqrt(line1 + line2)
    }

    /**
     * @param clickPoint The coordinate point where to click.
     * @param restorePoint The original coordinate point after clicking.
     *
     */
    fun clickAndRestore(clickPoint: Point, restorePoint: Point) {
        // The ignore flag stays raised through the move, the click and the restoring move, and is
        // cleared only once the cursor is back at restorePoint.
        ignoreMouseEvent.set(true)
        RobotUtil.mouseMove(clickPoint.x, clickPoint.y)
        RobotUtil.click()
        // restore cursor to previous position
        RobotUtil.mouseMove(restorePoint.x, restorePoint.y)
        ignoreMouseEvent.set(false)
    }

    /**
     * @param keyCodes The keyboard code(like VK_CONTROL and VK_C) will be  combined and then emit.
     */
    fun keyAndRestore(vararg keyCodes: Int) {
        ignoreKeyEvent.set(true)
        for (element in keyCodes) {
            RobotUtil.getRobot().keyPress(element)
        }
        // Reversing the caller's array in place makes the releases run opposite to the presses:
        // CTRL then C are pressed, and C then CTRL are released.
        keyCodes.reverse()
        for (element in keyCodes) {
            RobotUtil.getRobot().keyRelease(element)
        }
        ignoreKeyEvent.set(false)
    }

    /**
     * Gives the bounds of the screen under the mouse pointer, falling back to the default screen
     * when no screen's bounds contain the pointer.
     */
    val currScreenRange: RectangleRange
        get() {
            val location = MouseInfo.getPointerInfo().location
            val graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment()
            for (device in graphicsEnvironment.screenDevices) {
                val bounds = device.defaultConfiguration.bounds
                // Rectangle.contains leaves out the end edges, which are the next screen's.
                if (bounds.contains(location)) {
                    return bounds.toRange()
                }
            }
            return graphicsEnvironment.defaultScreenDevice.defaultConfiguration.bounds.toRange()
        }

    /**
     * Gives the union of all screen bounds; screens at 0,0 sized 1920x1080 and at 1920,0 sized
     * 1280x1024 give start 0,0 and end 3200,1080.
     */
    val screensRange: RectangleRange
        get() {
            var startX = Int.MAX_VALUE
            var startY = Int.MAX_VALUE
            var endX = 0
            var endY = 0
            val graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment()
            for (device in graphicsEnvironment.screenDevices) {
                val bounds = device.defaultConfiguration.bounds
                startX = min(startX, bounds.x)
                startY = min(startY, bounds.y)
                endX = max(endX, bounds.x + bounds.width)
                endY = max(endY, bounds.y + bounds.height)
            }
            return RectangleRange(startX, startY, endX, endY)
        }

    /**
     * Milliseconds below which two matching events count as a double press or double click.
     */
    private const val MAX_INTERVAL = 200L
    private val previousClickTime = AtomicLong(0L)
    private val previousPressTime = AtomicLong(0L)
}

/**
 * End coordinates are start plus size, so x 100 with width 50 gives endX 150.
 */
fun Rectangle.toRange(): RectangleRange {
    return RectangleRange(x, y, x + width, y + height, width, height)
}

fun Window.toRange(): RectangleRange {
    return RectangleRange(location.x, location.y, location.x + width, location.y + height, width, height)
}

fun emptyRange(): RectangleRange = RectangleRange(0, 0, 0, 0, 0, 0)

fun emptyPoint(): Point = Point(0, 0)
