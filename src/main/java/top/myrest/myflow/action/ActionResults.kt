/*
 * Turns a Compose Color into an action result that shows its hex code and RGBA components, returns
 * the hex string as its result and carries a COPY_RESULT callback.
 */
package top.myrest.myflow.action

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter

import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.ActionMethod
import top.myrest.myflow.util.toHex

fun Color.asResult(score: Int): ActionResult {
    val colorLogo: Any = ColorPainter(this)
    // Keeps the first eight characters of toHex, uppercased; for example, 0xFF336699 gives
    // RGBA(51, 102, 153, 255), with alpha read from indices 2..3.
    val hexString = "0x${this.toHex().substring(0..7).uppercase()}"
    // hex layout is 0xAARRGGBB, shown as RGBA
    val colorTitle: List<ActionResultTitle> = listOf(
        "HEX: $hexString, RGBA(${hexString.substring( 4..5 ).toInt(16)}, ${hexString.substring( 6..7 ).toInt(16)}, ${hexString.substring( 8..9 ).toInt(16)}, ${hexString.substring( 2..3 ).toInt(16)})".plain
    )
    return ActionResult("color", score = score, logo = colorLogo, title = colorTitle, subtitle = AppInfo.currLanguageBundle.shared.copyResult, result = hexString, callbacks = singleCallback(actionMethod = ActionMethod.COPY_RESULT))
}
