/*
 * Base for handlers that digest text or a file. When no args are given it uses the clipboard
 * contents. A leading file argument goes to queryFileDigestAction, which by default digests the
 * absolute path. Otherwise it digests the typed text with the keyword stripped.
 */
package top.myrest.myflow.action

import java.io.File
import top.myrest.myflow.clipboard.Clipboards

abstract class BaseDigestActionHandler : ActionRequireArgHandler() {
    protected abstract fun queryDigestAction(content: String): ActionResult

    open fun queryFileDigestAction(file: File): ActionResult = queryDigestAction(file.absolutePath)

    override fun queryArgAction(param: ActionParam): List<ActionResult> {
        val args = param.args.ifEmpty { Clipboards.toActionArgs() }

        if (args.isEmpty()) {
            return emptyList()
        }
        args.first().let { first ->
            val firstValue = first.value
            if (first.type.isFile() && firstValue is File) {
                return listOf(queryFileDigestAction(firstValue))
            }
        }

        var action = param.originAction.trim()
        if (param.keyword.isNotBlank() && !param.isAnyKeyword()) {
            // E.g. "md5 abc" with keyword md5 becomes " abc", then is trimmed to "abc".
            action = action.removePrefix(param.keyword).removeSuffix(param.keyword)
        }
        return if (action.isBlank()) {
            emptyList()
        } else listOf(queryDigestAction(action.trim()))
    }
}
