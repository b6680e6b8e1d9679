/*
 * Declares what the action window host offers: result lists for each pin, geometry of the text
 * field, pinning of keywords and function pages, focus checks and window lookup. Most members are
 * abstract. The default methods build on them: selection is read through getActionResults, event
 * sending is added on top of the two-argument setAction, and raw page content is converted by the
 * app APIs before it is pinned.
 */
package top.myrest.myflow.component

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.window.DialogWindowScope
import com.fasterxml.jackson.annotation.JsonIgnore
import java.awt.Point
import top.myrest.myflow.action.ActionKeywordFuncPageContentResult
import top.myrest.myflow.action.ActionResult

/**
 * 动作窗口提供者
 */
interface ActionWindowProvider {
    /**
     * 动作窗口
     */
    @get:JsonIgnore
    val actionWindowContent: @Composable (DialogWindowScope.(favIcon: Painter) -> Unit)

    /**
     * 更新动作结果列表
     */
    fun updateActionResultList(pin: ActionKeywordPin, list: List<ActionResult>)

    /**
     * 获取动作结果列表
     */
    fun getActionResults(pin: ActionKeywordPin): List<ActionResult>

    /**
     * 获取输入框在当前显示器的的坐标
     */
    fun getActionTextFieldLocationOffset(): Point

    /**
     * 获取输入框高度
     */
    fun getActionTextFieldHeight(): Int

    /**
     * 获取窗口初始化高度
     */
    fun getWindowInitHeight(): Int

    /**
     * 获取ActionWindowState
     */
    fun getState(): ActionWindowState?

    /**
     * 获取当前激活动作关键字固定对象
     *
     * @param onlyActionWindow 是否只获取动作窗口固定的关键字固定对象
     * @return 当前激活的动作关键字固定对象
     */
    fun getActiveKeywordPin(onlyActionWindow: Boolean): ActionKeywordPin

    /**
     * 设置动作关键字
     */
    fun setAction(pin: ActionKeywordPin, action: String)

    /**
     * 获取当前窗口中的input action
     */
    fun getAction(): String

    /**
     * 固定功能页到动作窗口
     */
    fun pinActionFuncPage(result: ActionFuncPageResult)

    /**
     * 固定动作关键字到动作窗口
     */
    fun pinActionKeyword(pin: ActionKeywordPin)

    /**
     * 固定动作关键字并返回固定后的关键字对象，存在相同固定对象返回旧的固定对象
     */
    fun pinOrOpenExist(pin: ActionKeywordPin): ActionKeywordPin

    /**
     * 固定功能页并返回固定后的功能页对象，存在相同功能页固定对象返回旧的固定对象
     */
    fun pinOrOpenExist(result: ActionFuncPageResult): ActionFuncPageResult

    /**
     * 获取固定的动作关键字列表
     *
     * @param onlyActionWindow 是否只获取固定在搜索窗口中的关键字
     */
    fun getPinnedKeywords(onlyActionWindow: Boolean): List<ActionKeywordPin>

    /**
     * 获取当前操作面板选中项
     */
    fun getSelectedActionResult(pin: ActionKeywordPin): ActionResult? {
        // Returns the first result flagged as selected. It gives null when the list is empty or
        // nothing is selected, and if several results are flagged, the earliest one wins.
        return getActionResults(pin).firstOrNull { it.selected }
    }

    /**
     * 是否获取到窗口焦点
     */
    fun hasFocus(): Boolean

    /**
     * 获取当前开打的窗口
     */
    fun getWindow(pinId: String): MyWindow

    /**
     * 设置动作关键字，sendEvent为true时同时发送输入变化事件
     */
    fun setAction(pin: ActionKeywordPin, action: String, sendEvent: Boolean) {
        // The text is set through the abstract overload first, so it is already in place before
        // any change event goes out.
        setAction(pin, action)
        // When sendEvent is false, the text changes silently and no listener is notified.
        if (sendEvent) {
            // The event carries the same pin and text that were just set.
            Composes.emitActionTextChangedEvent(pin, action)
        }
    }

    /**
     * 固定功能页
     *
     * 存在相同功能页固定对象返回旧的固定对象
     *
     * @param pluginId 关键字固定对象插件ID
     * @param result 功能页对象
     */
    fun pinOrOpenExist(pluginId: String, result: ActionKeywordFuncPageContentResult): ActionFuncPageResult? {
        // Returns null when Composes.apis is null. Otherwise it converts the content into a page
        // and hands it to pinOrOpenExist(ActionFuncPageResult), which may return an already pinned
        // page rather than the converted one.
        return Composes.apis?.convertFuncPage(pluginId, result)?.let { pinOrOpenExist(it) }
    }
}
