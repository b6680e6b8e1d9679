package top.myrest.myflow.action

import com.fasterxml.jackson.annotation.JsonIgnore

import top.myrest.myflow.AppInfo
import top.myrest.myflow.enumeration.ActionMethod
import top.myrest.myflow.enumeration.ActionWindowBehavior
import top.myrest.myflow.enumeration.SortOrder

/**
 *  Callbacks for action results, provides support for customized actionCallback
 *
 *  @property icon               the callback's icon, defaults to null
 *  @property meaningfulLabel    label of the callback (a default description is used if label is blank)
 *  @property result             result of this callback
 *  @property actionCallback     custom callback of this action, defaults to null
 *  @property actionMethod       the ActionMethod of this callback, defaults to null
 *  @property sortOrder          The sort order of the callbacks. defaults to SortOrder.NONE.
 *  @property actionWindowBehavior  The behavior of the window when the callback is executed.
 *                               defaults to ActionWindowBehavior.HIDE_IF_POSSIBLE.
 *  @property showNotify         Whether to show a notification when the callback is executed. Defaults to true.
 */
data class ActionResultCallback(
    @JsonIgnore val icon: Any? = null,
    private val label: String = "",
    @JsonIgnore val result: Any? = null,
    val actionMethod: ActionMethod? = null,
    @JsonIgnore val actionCallback: ((Any?) -> Unit)? = null,
    val sortOrder: SortOrder = SortOrder.NONE,
    val actionWindowBehavior: ActionWindowBehavior = ActionWindowBehavior.HIDE_IF_POSSIBLE,
    val showNotify: Boolean = true
) {
    /**
     * Computed on every read, so a blank label follows the current language bundle at call time. A
     * label of only spaces also falls back to the localized "default operation" text, joined by
     * the bundle's word separator.
     */
    val meaningfulLabel get() = label.ifBlank { AppInfo.currLanguageBundle.shared.default + AppInfo.currLanguageBundle.wordSep + AppInfo.currLanguageBundle.shared.operation }
}
