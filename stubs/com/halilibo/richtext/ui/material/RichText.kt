// Stand-in for the richtext Material RichText composable, which no served richtext artifact holds;
// it hands on to the served BasicRichText with the Material text style and content colour.
package com.halilibo.richtext.ui.material

import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.halilibo.richtext.ui.BasicRichText
import com.halilibo.richtext.ui.RichTextScope
import com.halilibo.richtext.ui.RichTextStyle
import com.halilibo.richtext.ui.RichTextThemeProvider

@Composable
fun RichText(
    modifier: Modifier = Modifier,
    style: RichTextStyle? = null,
    children: @Composable RichTextScope.() -> Unit,
) {
    RichTextThemeProvider(
        textStyleProvider = { LocalTextStyle.current },
        contentColorProvider = { LocalContentColor.current },
    ) {
        BasicRichText(modifier, style, children)
    }
}
