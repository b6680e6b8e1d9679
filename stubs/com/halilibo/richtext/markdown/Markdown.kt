// Stand-in for the richtext Markdown composable that takes a content string, parse options and a
// link click handler, which no served richtext artifact holds; it hands on to the served
// commonmark Markdown.
package com.halilibo.richtext.markdown

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import com.halilibo.richtext.commonmark.CommonMarkdownParseOptions
import com.halilibo.richtext.commonmark.Markdown as CommonmarkMarkdown
import com.halilibo.richtext.ui.RichTextScope

@Composable
fun RichTextScope.Markdown(
    content: String,
    markdownParseOptions: MarkdownParseOptions = MarkdownParseOptions.Default,
    onLinkClicked: ((String) -> Unit)? = null,
) {
    val uriHandler = onLinkClicked?.let {
        object : UriHandler {
            override fun openUri(uri: String) = it(uri)
        }
    } ?: LocalUriHandler.current
    CompositionLocalProvider(LocalUriHandler provides uriHandler) {
        CommonmarkMarkdown(content, CommonMarkdownParseOptions(markdownParseOptions.autolink))
    }
}
