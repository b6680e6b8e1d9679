/*
 * Wraps an ActionResult whose logo, title, subtitle, titleString, result and callbacks are read
 * from currResult on every access, so assigning a new currResult changes what is shown. The
 * Compose content is built from the same value and refreshResult.
 */
package top.myrest.myflow.action

import androidx.compose.runtime.Composable
import com.fasterxml.jackson.annotation.JsonIgnore

class RefreshableActionResult<T>(
    actionId: String,
    pluginId: String = "",
    score: Int = 60,
    value: T,
    refreshResult: (T, Int) -> ActionResult,
    executedCallback: ((Any?) -> Unit)? = null
) : ActionResult(
    actionId, pluginId, score, executedCallback = executedCallback
) {
    /**
     * The first result is built at construction, with 0 as the Int argument.
     */
    var currResult: ActionResult = refreshResult(value, 0)
    @Volatile
    var preCnt: Int = -1
    override val logo: Any?
        get() = currResult.logo

    override val title: List<ActionResultTitle>
        get() = currResult.title

    override val subtitle: String
        get() = currResult.subtitle

    override val titleString: String
        get() = currResult.titleString

    override val result: Any?
        get() = currResult.result

    override val callbacks: List<ActionResultCallback>
        get() = currResult.callbacks

    @JsonIgnore
    override val content: @Composable (Boolean) -> Unit =
        RefreshableActionResultContent(value, this, refreshResult)

}
