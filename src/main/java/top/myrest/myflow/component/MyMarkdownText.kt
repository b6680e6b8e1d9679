/*
 * Renders a Markdown string through the rich-text library's RichText and Markdown composables,
 * mapping one spacing value and the Material theme colors onto heading, paragraph, code block,
 * table and info panel styles. The heading style function is kept across recompositions with
 * remember and is rebuilt only when its inputs change, while the rest of RichTextStyle is built
 * anew on every recomposition. Parsing and link clicks are handed straight to the Markdown
 * composable.
 */
package top.myrest.myflow.component

import androidx.compose.foundation.background
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.halilibo.richtext.markdown.Markdown
import com.halilibo.richtext.markdown.MarkdownParseOptions
import com.halilibo.richtext.ui.BlockQuoteGutter
import com.halilibo.richtext.ui.CodeBlockStyle
import com.halilibo.richtext.ui.InfoPanelStyle
import com.halilibo.richtext.ui.InfoPanelType
import com.halilibo.richtext.ui.RichTextStyle
import com.halilibo.richtext.ui.TableStyle
import com.halilibo.richtext.ui.material.RichText
import top.myrest.myflow.AppInfo

@Composable
fun MyMarkdownText(
    content: String,
    spacing: TextUnit = 6.sp,
    headingColor: Color = MaterialTheme.colors.onPrimary,
    modifier: Modifier = Modifier,
    markdownParseOptions: MarkdownParseOptions = MarkdownParseOptions.Default,
    onLinkClicked: ((String) -> Unit)? = null,
    defaultTextStyle: TextStyle? = null,
) {
    // The lambda is keyed on headingColor and defaultTextStyle only, so a change to spacing alone
    // reuses the same heading function. It receives the heading level and the style the library
    // would otherwise use.
    val headingStyle = remember(headingColor, defaultTextStyle) {
        { headingLevel: Int, textStyle: TextStyle ->
            when(headingLevel) {
                // Levels 1 to 5 ignore the incoming textStyle and keep only color and size. For
                // example, level 2 becomes 26.sp in headingColor with the default weight.
                1 -> {
                    TextStyle(color = headingColor, fontSize = 32.sp)
                }
                2 -> {
                    TextStyle(color = headingColor, fontSize = 26.sp)
                }
                3 -> {
                    TextStyle(color = headingColor, fontSize = 22.sp)
                }
                4 -> {
                    TextStyle(color = headingColor, fontSize = 20.sp)
                }
                5 -> {
                    TextStyle(color = headingColor, fontSize = 16.sp)
                }
                6 -> {
                    // Level 6 is the only level that sets bold, which offsets its 14.sp size, the
                    // smallest here.
                    TextStyle(color = headingColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                else -> {
                    // For levels outside 1..6, a non-null defaultTextStyle is returned as is,
                    // without headingColor. Otherwise the library's style is recolored.
                    defaultTextStyle ?: textStyle.copy(color = headingColor)
                }
            }
        }
    }
    // spacing serves as the paragraph gap, the code block padding and the table cell padding, so
    // changing it moves all three together. Code blocks are set not to wrap.
    RichText(
        modifier = modifier,
        style = RichTextStyle(
            paragraphSpacing = spacing,
            headingStyle = headingStyle,
            blockQuoteGutter = BlockQuoteGutter.BarGutter(
                color = { it }
            ),
            codeBlockStyle = CodeBlockStyle(
                textStyle = TextStyle(color = MaterialTheme.colors.onSecondary),
                modifier = Modifier.background(MaterialTheme.colors.secondary),
                padding = spacing,
                wordWrap = false
            ),
            tableStyle = TableStyle(
                cellPadding = spacing,
                borderColor = MaterialTheme.colors.primaryVariant,
            ),
            infoPanelStyle = InfoPanelStyle(
                textStyle = { panelType ->
                    when(panelType) {
                        // Every panel type uses the theme's h6 typography and differs only in
                        // color. Success and Warning take their colors from AppInfo instead of the
                        // Material palette.
                        InfoPanelType.Primary -> MaterialTheme.typography.h6.copy(color = MaterialTheme.colors.onPrimary)
                        InfoPanelType.Secondary -> MaterialTheme.typography.h6.copy(color = MaterialTheme.colors.onSecondary)
                        InfoPanelType.Success -> MaterialTheme.typography.h6.copy(color = AppInfo.successColor)
                        InfoPanelType.Warning -> MaterialTheme.typography.h6.copy(color = AppInfo.warningColor)
                        InfoPanelType.Danger -> MaterialTheme.typography.h6.copy(color = MaterialTheme.colors.onError)
                    }
                }
            )
        )
    ) {
        Markdown(
            content = content,
            markdownParseOptions = markdownParseOptions,
            onLinkClicked = onLinkClicked
        )
    }
}
