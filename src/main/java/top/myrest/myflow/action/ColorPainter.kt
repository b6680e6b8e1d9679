/*
 * Paints its whole area as one rounded rectangle in the given colour, with 6-pixel corners and a
 * 128 by 128 intrinsic size.
 */
package top.myrest.myflow.action

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

internal class ColorPainter private constructor(private val color: Color) : Painter() {
    override val intrinsicSize: Size = Size(128f, 128f)

    override fun DrawScope.onDraw() {
        drawRoundRect(color, cornerRadius = CornerRadius(6f, 6f))
    }

}
