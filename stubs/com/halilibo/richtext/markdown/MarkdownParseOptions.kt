// Stand-in for the richtext MarkdownParseOptions, which no served richtext artifact holds; its
// autolink flag is handed on to the served CommonMarkdownParseOptions.
package com.halilibo.richtext.markdown

class MarkdownParseOptions(val autolink: Boolean) {
    companion object {
        val Default = MarkdownParseOptions(autolink = true)
    }
}
