@file:JvmName("ScreensKt")

package top.myrest.myflow.util

import java.awt.Point
import java.awt.Rectangle
import java.awt.Window

fun Rectangle.toRange(): RectangleRange {
    // Turns size into end coordinates. Example: (100, 50, 800x600) becomes 100..900 by 50..650.
    return RectangleRange(x, y, x + width, y + height, width, height)
}

fun Window.toRange(): RectangleRange {
    return RectangleRange(location.x, location.y, location.x + width, location.y + height, width, height)
}

fun emptyRange(): RectangleRange = RectangleRange(0, 0, 0, 0, 0, 0)

fun emptyPoint(): Point = Point(0, 0)
