/*
 * Top-level helpers that build ActionResult and ActionResultCallback values with common defaults,
 * so handlers need not fill every field. basicCopyResult and customContentResult always return a
 * result. platformActionResult picks the callback list for the running platform and returns null
 * when there is nothing to show or run; platformActionResults wraps that in a list. The String
 * extensions make typed title pieces, and singleCallback wraps one callback in the list form that
 * ActionResult expects.
 */
package top.myrest.myflow.action

import androidx.compose.runtime.Composable
import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.ActionMethod
import top.myrest.myflow.enumeration.ActionTitleType
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.util.Platforms
import top.myrest.myflow.util.isNotEmpty

// 字符串转为具有建议词的结果
fun String.asSuggestionResult(): ActionKeywordSuggestionResult<String> {
    // The string is its own suggestion, e.g. "abc" gives result "abc" with suggestion "abc".
    return this.asSuggestionResult(this)
}

// 转为具有建议词的结果
fun <T> T.asSuggestionResult(suggestion: String): ActionKeywordSuggestionResult<T> {
    return ActionKeywordSuggestionResult(this, suggestion)
}

// 基础的复制结果
fun basicCopyResult(
    actionId: String,
    logo: Any? = null,
    score: Int = 60,
    result: Any? = null,
): ActionResult {
    // The result's text is the plain title, and the same value is the copy callback's payload. A
    // null result gives the title "null".
    return ActionResult(
        actionId = actionId,
        logo = logo,
        score = score,
        title = listOf(result.toString().plain),
        subtitle = AppInfo.currLanguageBundle.shared.copyResult,
        result = result,
        callbacks = singleCallback(result = result, actionMethod = ActionMethod.COPY_RESULT)
    )
}


// 无参数的平台化操作
fun platformActionResult(
    actionId: String,
    logo: Any? = null,
    title: List<ActionResultTitle> = emptyList(),
    subtitle: String = "",
    content: (@Composable ((isFirstShow: Boolean) -> Unit))? = null,
    contentHeight: Int? = null,
    score: Int = 60,
    winCallbacks: List<ActionResultCallback>? = null,
    macCallbacks: List<ActionResultCallback>? = null,
    linuxCallbacks: List<ActionResultCallback>? = null
): ActionResult? {
    // Read once so all three checks test the same platform.
    val currPlatform = Platforms.currPlatform

    var callbacks: List<ActionResultCallback>? = null
    // A platform's list is taken only when isNotEmpty holds for it; otherwise callbacks stays
    // null.
    if (currPlatform.isWin() && winCallbacks.isNotEmpty()) {
        callbacks = winCallbacks
    }
    if (currPlatform.isMac() && macCallbacks.isNotEmpty()) {
        callbacks = macCallbacks
    }
    if (currPlatform.isLinux() && linuxCallbacks.isNotEmpty()) {
        callbacks = linuxCallbacks
    }

    // No callbacks for this platform and no content leaves nothing to show or run. For example, on
    // Mac with only winCallbacks and no content, the result is null.
    if (callbacks == null && content == null) return null

    // With content but no callbacks, the result gets an empty callback list instead of null.
    return ActionResult(
        actionId = actionId,
        logo = logo,
        title = title,
        subtitle = subtitle,
        content = content,
        score = score,
        contentHeight = contentHeight,
        callbacks = callbacks ?: emptyList(),
    )
}

// 无参数的平台化操作
fun platformActionResults(
    actionId: String,
    logo: Any? = null,
    title: List<ActionResultTitle> = emptyList(),
    subtitle: String = "",
    content: (@Composable ((isFirstShow: Boolean) -> Unit))? = null,
    contentHeight: Int? = null,
    score: Int = 60,
    winCallbacks: List<ActionResultCallback>? = null,
    macCallbacks: List<ActionResultCallback>? = null,
    linuxCallbacks: List<ActionResultCallback>? = null
): List<ActionResult> {
    // score is passed by position after named arguments; this is allowed because it sits in its
    // own parameter slot.
    val platformActionResult = platformActionResult(
        actionId,
        logo,
        title,
        subtitle,
        content = content,
        contentHeight = contentHeight,
        score,
        winCallbacks,
        macCallbacks,
        linuxCallbacks
    )

    // An empty list lets callers add the result straight to their query output when nothing
    // applies.
    return if (platformActionResult != null) listOf(platformActionResult) else emptyList()
}

// 自定义的内容结果
fun customContentResult(
    actionId: String,
    score: Int = 60,
    result: Any? = null,
    callbacks: List<ActionResultCallback> = emptyList(),
    content: (@Composable (isFirstShow: Boolean) -> Unit),
    contentHeight: Int? = null,
    executedCallback: ((customContentResult: Any?) -> Unit)? = null,
): ActionResult {
    // Logo, title and subtitle are not passed, so ActionResult's own defaults apply to them.
    return ActionResult(
        actionId = actionId,
        score = score,
        result = result,
        callbacks = callbacks,
        content = content,
        contentHeight = contentHeight,
        executedCallback = executedCallback
    )
}

// -------------- 预定义的结果标题类型可以通过此方法快速生成 -------------
val String.plain: ActionResultTitle get() = ActionResultTitle(this, ActionTitleType.PLAIN_TITLE)

// 高亮标题
val String.highlight: ActionResultTitle get() = ActionResultTitle(this, ActionTitleType.HIGHLIGHT_TITLE)

// 以当前语言的分词符生成的标题
val separateByBundledLanguage: ActionResultTitle by lazy {
    // Because of by lazy, the separator is read from the language bundle on first access and
    // cached after that.
    AppInfo.currLanguageBundle.wordSep.plain
}

// 副标题
val String.subtitle: ActionResultTitle get() = ActionResultTitle(this, ActionTitleType.SUBTITLE)
// -------------- 预定义的结果标题类型可以通过此方法快速生成 -------------


// 单个回调的快捷方式
fun singleCallback(
    label: String = "",
    result: Any? = null,
    actionMethod: ActionMethod? = null,
    actionWindowBehavior: ActionWindowBehavior = ActionWindowBehavior.HIDE_IF_POSSIBLE,
    // 执行回调后是否提示执行结果
    showNotify: Boolean = true,
    actionCallback: ((callbackResult: Any?) -> Unit)? = null
): List<ActionResultCallback> {
    // Builds a single callback and wraps it in a one-element list to fit ActionResult's callbacks
    // parameter.
    return ActionResultCallback(
        label = label,
        result = result,
        actionMethod = actionMethod,
        actionCallback = actionCallback,
        actionWindowBehavior = actionWindowBehavior,
        showNotify = showNotify
    ).let { listOf(it) }
}
