package top.myrest.myflow.clipboard

import top.myrest.myflow.enumeration.ClipboardContentType

/**
 * What the clipboard holds: text, a file list or an image, with its type.
 */
data class ClipboardContent(val content: Any?, val type: ClipboardContentType)
