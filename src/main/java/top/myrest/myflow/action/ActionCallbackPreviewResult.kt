/*
 * Pairs a result with a preview built on first read from previewer, else previewText, else empty,
 * then cached.
 */
package top.myrest.myflow.action

open class ActionCallbackPreviewResult<T>(
    val result: T,
    private val previewText: String? = null,
    private val previewer: (T.() -> String)? = null,
) {
    private var savedPreview: String? = null
    val preview: String
        get() {
            if(savedPreview == null) {
                savedPreview = previewer?.invoke(result) ?: (previewText ?: "")
            }
            return savedPreview ?: ""
        }
}
