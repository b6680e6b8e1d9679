/*
 * Base class for keywords that enter a virtual focus mode instead of listing results, so
 * queryAction always returns an empty list. On a hot event, if a plugin handler is registered
 * under this class name, it records focused data for the main pin with the any-keyword value, then
 * pins that keyword in the action window.
 */
package top.myrest.myflow.action

import top.myrest.myflow.component.ActionKeywordPin
import top.myrest.myflow.component.Composes
import top.myrest.myflow.constant.AppConsts
import top.myrest.myflow.enumeration.HotEventType
import top.myrest.myflow.plugin.Plugins
import top.myrest.myflow.util.javaClassName

/**
 * 虚聚焦模式的关键字
 */
abstract class ActionFocusedKeywordHandler : ActionKeywordHandler {
    /**
     * Resolved by this class's name on first access; Kotlin's lazy also caches a null result, so
     * the lookup is not retried.
     */
    protected val actionHandler: PluginActionKeywordHandler? by lazy {
        Plugins.getActionHandler(this.javaClassName)
    }

    override val isSupportHotEventTrigger: Boolean
        get() = actionHandler != null

    override fun queryAction(param: ActionParam): List<ActionResult> {
        return emptyList()
    }

    override fun triggerOnHotEvent(hotEventType: HotEventType) {
        if(actionHandler != null) {
            Actions.setFocusedData(Composes.mainPin, actionHandler!!.pluginId, AppConsts.ANY_KEYWORD, this)
            Composes.actionWindowProvider?.pinActionKeyword(Composes.mainPin)
        }
    }

    /**
     * 进入虚聚焦模式的方法实现
     */
    abstract fun enterFocusMode(pin: ActionKeywordPin): ActionFocusedSession
}
