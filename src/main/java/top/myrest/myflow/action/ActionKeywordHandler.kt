/*
 * Defines the contract a keyword handler implements. Only queryAction must be written. Hot events,
 * lazy queries, a custom settings page and function page results are opt-in: each default does
 * nothing or returns null or empty, and each support flag defaults to false.
 */
package top.myrest.myflow.action

import top.myrest.myflow.component.SettingsContent
import top.myrest.myflow.enumeration.HotEventType

/**
 * 关键词处理器
 */
interface ActionKeywordHandler {

    /**
     * 查询关键词结果
     */
    fun queryAction(param: ActionParam): List<ActionResult>

    /**
     * 触发热事件的回调
     */
    fun triggerOnHotEvent(hotEventType: HotEventType) {}

    /**
     * 是否支持热键触发
     */
    val isSupportHotEventTrigger: Boolean get() = false

    /**
     * 异步查询，用于耗时的查询，默认不返回结果
     */
    fun lazyQuery(param: ActionParam): ActionResult? { return null  }

    /**
     * 是否支持异步查询
     */
    val isSupportLazyQuery: Boolean get() = false

    /**
     * Returns a custom settings page; the default null means the handler offers none.
     */
    open fun getCustomizeSettingContent(): SettingsContent? = null

    /**
     * 获取自定义的功能页内容
     */
    open fun getFuncPageResults(): List<ActionKeywordFuncPageContentResult> { return emptyList() }

}
