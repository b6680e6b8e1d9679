/*
 * Describes a rectangle by its corners, with both edges inclusive, while also being an AWT
 * Rectangle whose width and height are the corner differences.
 */
package top.myrest.myflow.util

import java.awt.Point
import java.awt.Rectangle

data class RectangleRange(
    val startX: Int,
    val startY: Int,
    val endX: Int,
    val endY: Int,
    val rWidth: Int,
    val rHeight: Int,
) : Rectangle(startX, startY, rWidth, rHeight) {

    /**
     * Derives the size from the corners, so (10, 20, 110, 70) gives a width of 100 and a height of
     * 50.
     */
    constructor(startX: Int, startY: Int, endX: Int, endY: Int) : this(
        startX,
        startY,
        endX,
        endY,
        endX - startX,
        endY - startY
    )

    fun isInRange(point: Point): Boolean {
        return isInRange(point.x, point.y)
    }

    fun isInRange(x: Int, y: Int): Boolean {
        // Edges count as inside, so with endX 110 a point at x 110 is in range, unlike
        // Rectangle.contains, which excludes the right and bottom edges.
        return x <= endX && startX <= x && y <= endY && startY <= y
    }

    fun offset(
        offsetStartX: Int = 0,
        offsetStartY: Int = 0,
        offsetEndX: Int = 0,
        offsetEndY: Int = 0
    ): RectangleRange {
        val startX = this.startX + offsetStartX
        val startY = this.startY + offsetStartY

        val endX = this.endX + offsetEndX
        val endY = this.endY + offsetEndY

        // Size is recomputed from the moved corners, so offsetEndX 5 on (10, 20, 110, 70) gives a
        // width of 105.
        return RectangleRange(startX, startY, endX, endY, endX - startX, endY - startY)
    }

}
