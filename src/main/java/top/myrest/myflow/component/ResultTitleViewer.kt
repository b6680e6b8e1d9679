/*
 * Renders one action result in Compose: a row holding a logo beside a styled single-line title and
 * a subtitle line, and a separate row of round icon buttons, one per callback. Both composables
 * read the same ActionResult. The menu hands each callback's index, together with the pin and the
 * result, to ResultActionExecutor, so a click runs that callback. ResultFloatingMenu extends
 * BoxScope, so it can only be called inside a Box.
 */
package top.myrest.myflow.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.onClick
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import top.myrest.myflow.AppInfo
import top.myrest.myflow.action.ActionResult

/**
 * Logo edge length in dp, applied to both width and height, so the logo is always square.
 */
const val logoSize = 40

@Composable
fun ResultTitleViewer(result: ActionResult, defaultLogo: Painter? = null) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Fallback chain: the result's own logo if Composes resolves it, else the caller's
        // default, else the app logo, so Image always receives a painter.
        val logo = Composes.getPainter(result.logo) ?: defaultLogo ?: painterResource(AppInfo.LOGO)
        Image(
            painter = logo, contentDescription = "Logo",
            modifier = Modifier.width(logoSize.dp).height(logoSize.dp)
        )
        Spacer(modifier = Modifier.width(16.dp))
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Joins all title segments into one annotated string. Highlight segments take the
            // onError colour, subtitle segments take onSurface at subtitle1 size, and all others
            // inherit the Text's onPrimary colour and h4 size.
            val txt = buildAnnotatedString {
                result.title.forEach {
                    // Empty segments are skipped before any style is pushed, so they add no empty
                    // spans.
                    if (it.value.isEmpty()) return@forEach
                    if (it.type.isHighlight()) {
                        withStyle(SpanStyle(color = MaterialTheme.colors.onError)) {
                            append(it.value)
                        }
                    } else if (it.type.isSubtitle()) {
                        withStyle(
                            SpanStyle(
                                color = MaterialTheme.colors.onSurface,
                                fontSize = MaterialTheme.typography.subtitle1.fontSize
                            )
                        ) {
                            append(it.value)
                        }
                    } else {
                        append(it.value)
                    }
                }
            }
            // Kept to one line with no wrapping, so a long title is cut with an ellipsis at the
            // end.
            Text(
                text = txt, color = MaterialTheme.colors.onPrimary,
                fontSize = MaterialTheme.typography.h4.fontSize,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            Spacer(Modifier.height(6.dp))
            // A blank subtitle, whether empty or whitespace-only, is replaced by
            // result.titleString.
            val sub = result.subtitle.let { if (it.isBlank()) result.titleString else it }
            // Unlike the title, this uses Visible overflow with softWrap off, so long text is not
            // ellipsized.
            Text(
                text = sub, color = MaterialTheme.colors.onPrimary,
                fontSize = MaterialTheme.typography.subtitle1.fontSize,
                overflow = TextOverflow.Visible,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}


@Composable
fun BoxScope.ResultFloatingMenu(
    pin: ActionKeywordPin,
    modifier: Modifier,
    result: ActionResult, iconSize: Dp,
    ignoreWindowBehavior: Boolean = false
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val iconModifier = Modifier.height(iconSize).width(iconSize)
        // idx counts every callback, including skipped ones, so the executor gets the callback's
        // true position in the list. For example, if callback 0 has no icon, the first button
        // still passes idx 1.
        result.callbacks.forEachIndexed { idx, cb ->
            // callbacks without an icon get no menu entry
            if (cb.icon == null) return@forEachIndexed
            MyHoverable(
                tooltip = cb.meaningfulLabel,
                modifier = Modifier.clip(CircleShape).background(MaterialTheme.colors.secondary),
                hoveredBackground = MaterialTheme.colors.secondaryVariant
            ) {
                // The click handler is applied before the padding, so the padded area around the
                // icon is clickable too.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .onClick(onClick = ResultActionExecutor(pin, result, idx, ignoreWindowBehavior))
                        .padding(4.dp)
                ) {
                    // String icons are resolved through Composes.getPainter, and other values pass
                    // through unchanged. An ImageVector is tinted onSecondary, and a Painter is
                    // drawn untinted. Anything else, including a string that does not resolve,
                    // becomes an empty spacer that keeps the button's size.
                    val icon = cb.icon.let { if (it is String) Composes.getPainter(it) else it }
                    when (icon) {
                        is ImageVector -> {
                            Icon(
                                imageVector = icon, contentDescription = "Icon",
                                modifier = iconModifier, tint = MaterialTheme.colors.onSecondary
                            )
                        }

                        is Painter -> {
                            Image(
                                painter = icon, contentDescription = "Icon",
                                modifier = iconModifier
                            )
                        }

                        else -> {
                            Spacer(modifier = iconModifier)
                        }
                    }
                }
            }
            // Added after every shown button, including the last, so the row ends with a 4dp gap.
            Spacer(Modifier.width(4.dp))
        }
    }
}
