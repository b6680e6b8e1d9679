/*
 * Wraps an ActionResult so that its logo, title, subtitle, content and title string switch to
 * those of resultOnSelect while selected, and fall back to the constructor values otherwise. The
 * result value, callbacks and executed callback always come from resultOnSelect, whatever the
 * selection state. copy applies changes to the wrapped result and builds a new wrapper around it.
 */
package top.myrest.myflow.action

import androidx.compose.runtime.Composable

import com.fasterxml.jackson.annotation.JsonIgnore

class ActionResultSelectionWrapper(
    private val resultOnSelect: ActionResult,
    actionId: String,
    logo: Any? = null,
    title: List<ActionResultTitle> = emptyList(),
    subtitle: String = "",
    content: (@Composable (Boolean) -> Unit)? = null,
    contentHeight: Int? = null,
    pluginId: String = "",
    score: Int = 60
) : ActionResult(
    actionId,
    pluginId,
    score,
    logo,
    title,
    subtitle,
    content = content,
    contentHeight = contentHeight
) {
    /**
     * The inherited selected flag is read on every access, so each display getter follows a change
     * of selection without rebuilding the wrapper.
     */
    override val logo: Any?
        get() = if (selected) resultOnSelect.logo
        else super.logo

    override val title: List<ActionResultTitle>
        get() = if (selected) resultOnSelect.title
        else super.title

    override val subtitle: String
        get() = if (selected) resultOnSelect.subtitle
        else super.subtitle

    @get:JsonIgnore override val content: (@Composable (Boolean) -> Unit)?
        get() = if (selected) resultOnSelect.content
        else super.content

    /**
     * Not tied to selection: this value and the callbacks below are resultOnSelect's in both
     * states.
     */
    override val result: Any?
        get() = resultOnSelect.result

    override val callbacks: List<ActionResultCallback>
        get() = resultOnSelect.callbacks

    override val executedCallback: ((Any?) -> Unit)?
        get() = resultOnSelect.executedCallback

    override val titleString: String
        get() = if (selected) resultOnSelect.titleString
        else super.titleString

    /**
     * Passed-in values, score included, change only the wrapped result; the new wrapper keeps this
     * wrapper's actionId, pluginId, score and contentHeight.
     */
    override fun copy(
        logo: Any?,
        title: List<ActionResultTitle>?,
        subtitle: String?,
        result: Any?,
        callbacks: List<ActionResultCallback>?,
        content: (@Composable (Boolean) -> Unit)?,
        contentHeight: Int?,
        score: Int?,
        executedCallback: ((Any?) -> Unit)?
    ): ActionResult {
        return ActionResultSelectionWrapper(
            resultOnSelect.copy(
                logo,
                title,
                subtitle,
                result,
                callbacks,
                content,
                contentHeight,
                score,
                executedCallback
            ),
            this.actionId,
            this.logo,
            this.title,
            this.subtitle,
            this.content,
            this.contentHeight,
            this.pluginId,
            this.score
        )
    }
}
