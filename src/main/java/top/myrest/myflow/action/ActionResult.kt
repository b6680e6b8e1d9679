/*
 * Holds one result shown to the user, with its identity, display data, callbacks and optional
 * composable content. The score is clamped to 0..100 on read, the joined title text is cached on
 * first access, and copy builds a new result that overrides only the non-null arguments. Fields
 * marked @JsonIgnore are left out of Jackson serialization.
 */
package top.myrest.myflow.action

import androidx.compose.runtime.Composable
import com.fasterxml.jackson.annotation.JsonIgnore

open class ActionResult(
    val actionId: String,
    var pluginId: String = "",
    score: Int = 60,
    @JsonIgnore open val logo: Any? = null,
    open val title: List<ActionResultTitle> = listOf(),
    open val subtitle: String = "",
    @JsonIgnore open val result: Any? = null,
    open val callbacks: List<ActionResultCallback> = listOf(),
    @JsonIgnore open val content: (@Composable (isOpen: Boolean) -> Unit)? = null,
    @JsonIgnore open val contentHeight: Int? = null,
    @JsonIgnore open val executedCallback: ((Any?) -> Unit)? = null
) {
    /**
     * The score is stored raw and clamped on every read, so 150 reads as 100 and -5 reads as 0.
     */
    val score: Int = score
        get() {
            return when {
                field < 0 -> 0
                field > 100 -> 100
                else -> field
            }
        }

    var selected = false

    private var titleStr: String? = null

    open val titleString: String
        get() {
            // The title is joined once on first access and reused afterwards.
            if (titleStr === null) {
                titleStr = title.joinToString("") { it.value }
            }
            return titleStr ?: ""
        }

    /**
     * A null argument keeps the current value, so copy cannot clear a field to null. actionId and
     * pluginId are always carried over, and selected starts as false on the new instance.
     */
    open fun copy(
        logo: Any? = null,
        title: List<ActionResultTitle>? = null,
        subtitle: String? = null,
        result: Any? = null,
        callbacks: List<ActionResultCallback>? = null,
        content: (@Composable (isOpen: Boolean) -> Unit)? = null,
        contentHeight: Int? = null,
        score: Int? = null,
        executedCallback: ((Any?) -> Unit)? = null
    ): ActionResult {
        return ActionResult(
            actionId = actionId,
            pluginId = pluginId,
            score = score ?: this.score,
            logo = logo ?: this.logo,
            title = title ?: this.title,
            subtitle = subtitle ?: this.subtitle,
            result = result ?: this.result,
            callbacks = callbacks ?: this.callbacks,
            content = content ?: this.content,
            contentHeight = contentHeight ?: this.contentHeight,
            executedCallback = executedCallback ?: this.executedCallback
        )
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("pluginId=${pluginId}")
        sb.append(",actionId=${actionId}")
        sb.append(",title=${titleString}")
        sb.append(",subtitle=${subtitle}")
        sb.append(",score=${score}")
        (logo as? String)?.let {
            sb.append(",logo=${it}")
        }
        return sb.toString()
    }
}
